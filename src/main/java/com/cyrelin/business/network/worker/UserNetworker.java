/*
 * Builds user-listing, media and profile requests. Each method appends a path to
 * HttpConstant.constAdrress, fills a form map and passes it, with the caller's callback, to an
 * inherited get, upload or uploadImageByCompress call. The upload, photo and delete calls read the
 * token from UserManager, while getPlayerDetail takes it as an argument.
 */
package com.cyrelin.business.network.worker;

import android.graphics.Bitmap;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserNetworker extends Networker {

    /**
     * 获取用户类型列表
     *
     * @param callback
     */
    public void getUserType(ResponseCallback callback) {
        // The category list is fetched with null params, since neither a field nor a token is
        // sent.
        String url = HttpConstant.constAdrress + "/fairy/explore/categories";
        get(url, null, callback);
    }


    /**
     * 获取用户数据
     *
     * @param type
     * @param page
     * @param callback
     */
    public void getUserDetail(String type, int page, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/explore/users";
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", type);
        // Pages hold ten items and are zero-based: page 2 sends offset 20 and limit 10, and page 0
        // sends offset 0.
        params.put("offset", String.valueOf(page * 10));
        params.put("limit", "10");
        get(url, params, callback);
    }

    /**
     * 上传声音
     *
     * @param file
     * @param time
     * @param callback
     */
    public void uploadVoice(File file, String time, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/voice";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        // voiceDuration is passed on as the caller's string, and the file is sent as the part
        // named voice.
        params.put("voiceDuration", time);
        upload(url, file, "voice", params, callback);
    }

    /**
     * 上传照片
     *
     * @param bm
     * @param callback
     */
    public void upPhotos(Bitmap bm, ResponseCallback callback) {
        String url_ = HttpConstant.constAdrress + "/profile/albums";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        // The bitmap is handed to uploadImageByCompress as the part named image, not as a file.
        uploadImageByCompress(url_, "image", bm, params, callback);
    }

    /**
     * 删除照片
     *
     * @param strUrl
     * @param callback
     */
    public void deletePhoto(String strUrl, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/profile/image/delete";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        // Deletion is a GET that names the image by its URL in imgUrl.
        params.put("imgUrl", strUrl);
        get(url, params, callback);
    }

    /**
     * 获取玩家详细信息
     *
     * @param token
     * @param uid
     * @param callback
     */
    public void getPlayerDetail(String token, String uid, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/profile/player";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("uid", uid);
        get(url, params, callback);
    }
}
