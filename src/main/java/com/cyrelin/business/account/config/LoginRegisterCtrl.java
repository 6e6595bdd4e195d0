/*
 * Routes the user through the login screen and, once login succeeds, either opens a chosen
 * activity or lets the login screen close back to its caller. The two handleLogin overloads ask
 * UserManager whether someone is logged in. If nobody is, they call the matching
 * startLoginRegisterUI, which records the target class and the jumpTarget flag on the single
 * shared instance before opening LoginActivity. doSuccessRet later reads that state, connects the
 * messaging clients through connectRongCloud, and then performs or skips the jump. Separately,
 * initCfg installs a connection listener that turns an invalid token or a login from another
 * device into an app-wide broadcast.
 */
package com.cyrelin.business.account.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cyrelin.business.MainActivityGroup;
import com.cyrelin.business.MainApplication;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.broadcast.BroadIds;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.pelvaren.sdk.api.ULSService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * The target class and the flag live on one shared instance, so a second start call made before
 * doSuccessRet overwrites the target of the first request.
 */
public class LoginRegisterCtrl {

    // 唯一实例
    private static LoginRegisterCtrl mInstance = null;


    //登录成功后需要跳到的页面，因为可能有从别的页面直接点击某某某图像，会到登录必须登录，登录后直接去那个页面
    private Class mModelClass = MainActivityGroup.class;

    //是否需要跳转到mModelClass这页面
    private boolean jumpTarget = true;


    public Class getModelClass() {
        return mModelClass;
    }

    public void setModelClass(Class mModelClass) {
        this.mModelClass = mModelClass;
    }

    /**
     * 获取唯一实例的方法
     */
    public synchronized static LoginRegisterCtrl getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances, and
        // the instance is kept for the life of the process.
        if (mInstance == null) {
            mInstance = new LoginRegisterCtrl();
        }
        return mInstance;
    }

    //登录成功后，点击从哪个图标跳入登录界面，就跳回哪个界面
    public void doSuccessRet(Context c) {
        // Connecting runs before the jump decision, so it happens on every successful login
        // whether or not a target activity is opened.
        connectRongCloud();
        if (jumpTarget) {
            //跳转到直接进入的界面（点击哪个图像，就跳到哪个界面）---这个mModelClass最初是MainActivityGroup
            Intent i = new Intent(c, mModelClass);
            // With CLEAR_TOP plus SINGLE_TOP, if the target activity is already in the task, the
            // activities above it (the login screen among them) are finished and the existing
            // instance receives the intent instead of a new one being created.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            c.startActivity(i);
        } else {
            // No activity is started here, so closing the login screen returns the user to the
            // screen that asked for login; the flag is set back to true so the next login defaults
            // to jumping.
            jumpTarget = true;
        }


    }

    //-------1、登录成功后,若带跳转页，则跳到要跳转的页面----2、若无跳转页，则登录界面关闭后返回之前的界面


    /**
     * Handle login logic:
     *    以targetModelClass作为成功登录的界面,做跳转登录操作.
     * @param context 发起跳转的界面
     * @param targetActivityClass 登录成功后要跳转到的界面
     * @return Is already logged in
     */
    public boolean handleLogin(Context context, Class targetActivityClass) {
        boolean isLogin = true;
        // Example: a logged-out user taps an entry that needs activity T; this returns false,
        // stores T as the target and opens LoginActivity, and after success doSuccessRet opens T.
        if (!UserManager.getInstance().isLogin()) {
            jumpTarget = true;
            isLogin = false;
            startLoginRegisterUI(context,targetActivityClass);
        }
        // True means the caller can go on at once; false means login was started and the caller
        // should not continue its action now.
        return isLogin;
    }


    /**
     * Handle login logic:
     * 登录成功后不跳转，返回context这个UI界面
     * @param context 发起跳转的界面
     * @return Is already logged in
     */
    public boolean handleLogin(Context context) {
        boolean isLogin = false;
        if (UserManager.getInstance().isLogin()) {
            isLogin = true;
        } else {
            // False makes doSuccessRet skip the jump, so after login the user lands back on the
            // screen of context.
            jumpTarget = false;
            startLoginRegisterUI(context);
        }
        return isLogin;
    }

    /**
     * Start the jump process.
     * 以classStart作为成功登录的界面,做跳转登录操作.即context ---- LoginActivity ----- classStart
     * @param context 发起跳转的界面
     * @param classStart 登录成功后要跳转到的界面
     */
    public void startLoginRegisterUI(Context context, Class classStart) {
        // Replaces any earlier target, which keeps only the most recent request.
        mModelClass = classStart;
        jumpTarget = true;

        // The intent carries no extras, so the target is kept only on this instance and is read
        // back through getModelClass or doSuccessRet.
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    /**
     * Start the jump process.
     * 以context作为登录、注册成功后需要返回的view
     * @param context 发起跳转的界面
     */
    public void startLoginRegisterUI(Context context) {
        jumpTarget = false;
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    //融云：连接服务器;   UL:连接服务器
    public void connectRongCloud() {

        // Token, uid, nickname and avatar all come from UserManager, which loads the stored user
        // if none is cached; the nickname lookup goes through getCurrentUser(), so this expects a
        // logged-in user.
        String token = UserManager.getInstance().getImRcToken();
        UserInfo userInfo = new UserInfo(String.valueOf(UserManager.getInstance().getUid()), UserManager.getInstance().getCurrentUser().getNickname(),
                Uri.parse(UserManager.getInstance().getAvatar()));

        RongIM.getInstance().setCurrentUserInfo(userInfo);

        //setMessageAttachedUserInfo设置为true，用来携带发送者信息
        RongIM.getInstance().setMessageAttachedUserInfo(true);

        /**Connect to rong*/
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // The callbacks only log, so a failed connection is not retried here and the login
                // flow goes on regardless of the outcome.
                Log.e("Login", "融云token错误--onTokenIncorrect");
            }

            @Override
            public void onSuccess(String userid) {
                Log.e("Login", "--onSuccess融云服务器链接成功" + userid);
            }


            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("Login", "--onError连接融云失败" + errorCode);
            }
        });


        /****************************实时通讯**********************************start***/
        ULSService.connect(UserManager.getInstance().getClientNumber(),UserManager.getInstance().getClientPwd());

        /****************************connect***************************************end***/
    }



    public void initCfg() {
        // The listener is registered only when the client is neither connected nor connecting, so
        // calling initCfg during a live connection leaves any earlier listener in place.
        if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED &&
                RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            /** 设置连接状态的监听器 */
            RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

                @Override
                public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                    switch (connectionStatus) {
                        case CONNECTED:
                            LogUtil.e("LoginRegisterCtrl", "CONNECTED");
                            break;
                        case DISCONNECTED:
                            LogUtil.e("LoginRegisterCtrl", "DISCONNECTED");
                            break;
                        case CONNECTING:
                            LogUtil.e("LoginRegisterCtrl", "CONNECTING");
                            break;
                        case TOKEN_INCORRECT:
                            // This case and the kicked-offline case send the same TOKENEXPIRED id
                            // and differ only in message text, so receivers treat them alike
                            // unless they read the message.
                            tokenIsnotValid();
                            break;
                        case KICKED_OFFLINE_BY_OTHER_CLIENT:
                            kickedOut();
                            break;
                        // All other statuses, such as network problems, are ignored here.
                        default:
                            break;
                    }
                }
            });
        }
    }


    private void tokenIsnotValid() {
        // 广播通知登录失效，需重新登录
        Intent broadintent = new Intent(BroadIds.uniqueActionString);
        // The event id and the message travel in a Bundle under BroadIds keys on the shared action
        // string, so one receiver for that action can dispatch on BROAD_ID_KEY.
        Bundle b = new Bundle();
        b.putInt(BroadIds.BROAD_ID_KEY, BroadIds.TOKENEXPIRED_BROAD_ID);
        b.putString(BroadIds.MESSAGE, "登录失效，请重新登录");
        broadintent.putExtras(b);
        MainApplication.getContext().sendBroadcast(broadintent);
    }

    private void kickedOut() {
        // 广播通知账号在其它设备登录，需重新登录
        Intent broadintent = new Intent(BroadIds.uniqueActionString);
        Bundle b = new Bundle();
        b.putInt(BroadIds.BROAD_ID_KEY, BroadIds.TOKENEXPIRED_BROAD_ID);
        b.putString(BroadIds.MESSAGE, "您的账号在其它设备登录，请重新登录");
        broadintent.putExtras(b);
        MainApplication.getContext().sendBroadcast(broadintent);
    }

}
