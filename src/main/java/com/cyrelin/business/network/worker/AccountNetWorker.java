/*
 * Builds account and profile requests. Each method joins HttpConstant.constAdrress with an
 * endpoint path, fills a string map of form fields and hands it, with the caller's
 * ResponseCallback, to the inherited post, get or upload. Passwords are hashed before they are
 * sent, first with SHA1Util.SHA1 and then with Md5Util.md5s. Most methods take the token as an
 * argument, while getIncome and uploadLog read it from UserManager. Results reach the caller only
 * through the callback.
 */
package com.cyrelin.business.network.worker;

import android.text.TextUtils;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.util.Md5Util;
import com.cyrelin.business.util.SHA1Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AccountNetWorker extends Networker {
    /**
     * 登录
     *
     * @param userName
     * @param password
     */
    public void login(String userName, String password, ResponseCallback callback) {
        // Login and the other password calls use post, while the SMS requests and the lookups use
        // get.
        String url = HttpConstant.constAdrress + "/account/login";
        Map<String, String> params = new HashMap<String, String>();
        // The phone number is sent under the key mobile, even though the argument is called
        // userName.
        params.put("mobile", userName);

        // 对密码进行加密再传输
        String encryptPassword = Md5Util.md5s(SHA1Util.SHA1(password));
        params.put("password", encryptPassword);

        post(url, params, callback);
    }

    /**
     * 用户注册
     *
     * @param mobile
     * @param smsCode
     * @param password
     */
    public void register(String mobile, String smsCode, String password, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/account/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);

        // 对密码进行加密再传输
        String encryptPassword = Md5Util.md5s(SHA1Util.SHA1(password));
        params.put("password", encryptPassword);

        post(url, params, callback);
    }


    /**
     * 注册获取短信验证码
     *
     * @param mobile
     */
    public void getRegSmsCode(String mobile, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/account/sms";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        // The shared /account/sms endpoint learns what the code is for through purpose;
        // resetpwdSmsCode sends resetpwd instead of register.
        params.put("purpose", "register");

        get(url, params, callback);
    }

    /**
     * 获取重置密码验证码
     *
     * @param mobile
     * @param callback
     */
    public void resetpwdSmsCode(String mobile, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/account/sms";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", "resetpwd");
        get(url, params, callback);
    }


    /**
     * 找回密码
     *
     * @param mobile
     * @param smsCode
     * @param password
     */
    public void retrievalPassword(String mobile, String smsCode,
                                  String password, ResponseCallback callback) {
        // The new password is hashed the same way as in login and register before it is posted
        // with the SMS code.
        String url = HttpConstant.constAdrress + "/account/resetpwd";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);

        // 对密码进行加密再传输
        String encryptPassword = Md5Util.md5s(SHA1Util.SHA1(password));
        params.put("password", encryptPassword);

        post(url, params, callback);
    }

    /**
     * 修改用户头像
     *
     * @param filepath
     * @param token
     */
    public void modifyAvatar(String token, File filepath, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/profile/avatar";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The file goes up as the part named avatar, with the token as an extra form field.
        upload(url, filepath, "avatar", params, callback);
    }

    /**
     * 修改用户昵称
     *
     * @param nickname
     * @param token
     */
    public void modifyNickname(String nickname, String token, ResponseCallback callback) {
        // A nickname change is a plain post with the token, while the avatar change needs upload.
        String url = HttpConstant.constAdrress + "/profile/nickname";
        Map<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        params.put("token", token);

        post(url, params, callback);
    }


    /**
     * 修改用户详细信息
     */
    public void fairyEdit(Map<String, String> params, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/profile/fairy/edit";
        // The caller's map is sent unchanged; nothing is added to it, not even a token.
        post(url, params, callback);
    }

    /**
     * 注册个人信息之昵称，头像，性别
     *
     * @param token        token
     * @param fileUserPic  头像
     * @param strNickname  昵称
     * @param strGender    性别
     * @param callback     返回
     */
    public void registerInfo(String token, File fileUserPic, String strNickname,
                             String strGender, ResponseCallback callback) {
        // First of three registration steps, which post to /fairy/register/first, second and
        // third; this one uploads the avatar together with nickname, gender and token.
        String url = HttpConstant.constAdrress + "/fairy/register/first";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("nickname", strNickname);
        paramMap.put("gender", strGender);
        paramMap.put("token", token);
        upload(url, fileUserPic, "avatar", paramMap, callback);
    }

    /**
     * 注册个人信息之签名，价格，标签
     *
     * @param signature 签名
     * @param tags      标签
     * @param price     价格
     */
    public void registerInfo2(String token, String signature, String tags,
                              String price, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/register/second";
        // All four values are sent as given, without the empty checks used in registerInfo3.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("token", token);
        parmas.put("signature", signature);
        parmas.put("tags", tags);
        parmas.put("price", price);
        post(url, parmas, callback);
    }

    /**
     * 注册个人信息之个人详细
     *
     * @param token
     */
    public void registerInfo3(String token, String age, String birthday, String topics,
                              String voice, String relationship, String personality, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        String url = HttpConstant.constAdrress + "/fairy/register/third";
        params.put("token", token);
        // Only token is always sent. Each optional field is left out when TextUtils.isEmpty finds
        // it null or empty, so age "25" with an empty birthday sends just token and age.
        if (!TextUtils.isEmpty(age)) {
            params.put("age", age);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(topics)) {
            params.put("topics", topics);
        }
        if (!TextUtils.isEmpty(voice)) {
            params.put("voice", voice);
        }
        if (!TextUtils.isEmpty(relationship)) {
            params.put("relationship", relationship);
        }
        if (!TextUtils.isEmpty(personality)) {
            params.put("personality", personality);
        }
        post(url, params, callback);
    }

    /**
     * 获取标签
     */
    public void getFairyTags(String token, ResponseCallback callback) {
        // Both the tag lookup and the option lookup are GETs that carry only the token.
        String url = HttpConstant.constAdrress + "/fairy/tags";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        get(url, params, callback);
    }


    /**
     * 获取常用选项列表
     *
     * @param token
     * @param callback
     */
    public void getFairyOptions(String token, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/options";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        get(url, params, callback);
    }

    /**
     * 获取用户收益
     *
     * @param callback
     */
    public void getIncome(ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/incomeSum";
        Map<String, String> params = new HashMap<String, String>();
        // The current token is read from the UserManager singleton instead of being taken as an
        // argument.
        params.put("token", UserManager.getInstance().getToken());
        get(url, params, callback);
    }

    /**
     * 上传日志
     *
     * @param file
     * @param callback
     */
    public void uploadLog(File file, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/system/log";
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken());
        // The log file is sent as the part named log, with the token as a form field.
        upload(url, file, "log", params, callback);
    }
}
