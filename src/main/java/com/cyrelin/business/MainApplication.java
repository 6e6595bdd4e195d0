/*
 * Sets up process-wide state when the app starts. It first sets the HTTP base address and the
 * cache context, and the main process alone then sets up RongIM, ULink, storage, logging, report
 * retry and analytics. RongIM setup registers image and camera inputs for private chats, the
 * custom message types and their item templates, and a user-info provider backed by the local
 * database with a network fallback. A global receive listener handles log-upload, force-logout and
 * call-invite messages itself, and caches sender info for every other message. If a user is
 * already logged in, the RongIM connection is started at the end of onCreate. The static mContext
 * is shared with the static helpers.
 */
package com.cyrelin.business;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.Player;
import com.cyrelin.business.account.model.entity.PlayerEntity;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.rongcloud.message.CustomFlowerMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomHangupMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomLoggerMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomMessageType;
import com.cyrelin.business.chat.rongcloud.message.CustomMissCallMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomPushCallMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomRefuseMessage;
import com.cyrelin.business.chat.rongcloud.message.FairyNotPassMessage;
import com.cyrelin.business.chat.rongcloud.provider.CustomFlowerItemProvider;
import com.cyrelin.business.chat.rongcloud.provider.CustomHangupItemProvider;
import com.cyrelin.business.chat.rongcloud.provider.CustomMissCallProvider;
import com.cyrelin.business.chat.rongcloud.provider.CustomRefuseProvider;
import com.cyrelin.business.chat.rongcloud.provider.CustomTextMessageItemProvider;
import com.cyrelin.business.chat.ulinkchat.ULinkManager;
import com.cyrelin.business.chat.util.SystemUtil;
import com.cyrelin.business.chat.util.YQCacheUtil;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.UserNetworker;
import com.cyrelin.business.service.UploadLogService;
import com.cyrelin.business.service.UploadReportService;
import com.cyrelin.business.util.CommonUtil;
import com.cyrelin.business.util.DebugUtil;
import com.cyrelin.business.util.PreferencesUtil;
import com.cyrelin.business.util.ScreenUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.pelvaren.sdk.api.ULSService;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;

import okhttp3.Request;

public class MainApplication extends Application {

    public static final String TEAMID = "10000";

    /**
     * mContext is null until onCreate runs; getContext and initULink both depend on it.
     */
    public static Context mContext;
    private static final String UMKEY = "YOUR_UMENG_APP_KEY";

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because initULink and uploadRetryReport, which run later in onCreate, read
        // this static field.
        mContext = getApplicationContext();
        //默认地址
        initUrl();
        //初始化缓存
        YQCacheUtil.setContext(this);
        //只有在主进程才需要以下操作
        if (inMainProcess()) {
            // RongIM.init runs inside RongImInit, before registerNotification and
            // connectRongCloud, which both use RongIM.
            RongImInit();
            //初始化ULink
            initULink();
            //监听消息，语音请求，设备记录器
            registerNotification();

            ScreenUtil.init(this);

            StorageUtil.init(this, null);
            // StorageUtil must be initialised before its log directory is passed to LogUtil.
            LogUtil.init(StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG), Log.DEBUG);

            //上传失败日志报告
            uploadRetryReport();

            //初始化统计
            initReport();


            if (UserManager.getInstance().isLogin()) {
                connectRongCloud();
            }
        }
    }


    public void initUrl() {
        HttpConstant.constAdrress = DebugUtil.getUrl();
    }


    /**
     * Message types and templates are registered after RongIM.init, which they need. Only the
     * PRIVATE conversation type gets the image and camera input extensions.
     */
    private void RongImInit() {

        // 初始化融云SDK
        RongIM.init(this);
        InputProvider.ExtendProvider[] providers = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance())//相机
        };
        // This replaces the extension inputs for private chats with just the two providers above.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, providers);

        RongIM.registerMessageType(CustomFlowerMessage.class);//送花消息
        RongIM.registerMessageType(CustomHangupMessage.class);//挂断消息
        RongIM.registerMessageType(CustomLoggerMessage.class);//返回日志消息
        RongIM.registerMessageType(CustomPushCallMessage.class);//通电话消息
        RongIM.registerMessageType(FairyNotPassMessage.class);//强制下线消息
        RongIM.registerMessageType(CustomMissCallMessage.class);//未接消息
        RongIM.registerMessageType(CustomRefuseMessage.class);//拒绝消息

        RongIM.getInstance().registerMessageTemplate(new CustomFlowerItemProvider());
        RongIM.getInstance().registerMessageTemplate(new CustomHangupItemProvider());
        RongIM.getInstance().registerMessageTemplate(new CustomMissCallProvider());
        RongIM.getInstance().registerMessageTemplate(new CustomRefuseProvider());
        RongIM.getInstance().registerMessageTemplate(new CustomTextMessageItemProvider());


        //设置用户信息提供者
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // true as the second argument asks RongIM to cache the user info this provider
                // returns.
                return findUserById(userId);
            }
        }, true);
    }


    /**
     * Looks in the local database first. On a miss, it sends a detail request for that user and
     * returns null at once. When the reply arrives, the user is saved to the database and pushed
     * into RongIM's cache, so the UI fills in later. Each miss sends a new request until one is
     * saved.
     */
    private UserInfo findUserById(String userId) {
        UserInfo userInfo = DatabaseManager.getInstance(this).getUserInfo(userId);
        if (userInfo == null) {
            UserNetworker networker = new UserNetworker();
            networker.getPlayerDetail(UserManager.getInstance().getToken(), userId, new ResponseCallback(PlayerEntity.class) {
                @Override
                public void onReceivedError(int errorCode, String description) {
                }

                @Override
                public void onResponse(Object response) {
                    PlayerEntity entity = (PlayerEntity) response;
                    if (entity != null) {
                        Player player = entity.getData();
                        if (player != null) {
                            // Saving here means the next lookup for this id is answered from the
                            // database, with no network call.
                            DatabaseManager.getInstance(MainApplication.this).saveUserInfo(player.getUid(), player.getNickname(), player.getAvatar());
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(player.getUid(), player.getNickname(), Uri.parse(player.getAvatar())));
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                }
            });

            return null;
        }
        return userInfo;
    }

    private void connectRongCloud() {
        // Reads the RongIM token and profile of the logged-in user from UserManager; onCreate only
        // calls this when isLogin is true.
        String token = UserManager.getInstance().getImRcToken();
        final String id = String.valueOf(UserManager.getInstance().getUid());
        final String nickname = UserManager.getInstance().getCurrentUser().getNickname();
        String avator = UserManager.getInstance().getAvatar();

        // A null avatar becomes an empty string, so Uri.parse always gets text.
        UserInfo userInfo = new UserInfo(id, nickname, Uri.parse(avator == null ? "" : avator));
        RongIM.getInstance().setCurrentUserInfo(userInfo);

        // With this on, outgoing messages carry the sender's user info, which the receive
        // listener's last branch reads and caches.
        RongIM.getInstance().setMessageAttachedUserInfo(true);

        // All three connect callbacks only write a log line; no retry or UI follows a token or
        // connection error.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtil.e("MainApplication", "onTokenIncorrect");
            }

            /**
             * 连接融云成功
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                LogUtil.e("MainApplication", "onSuccess");
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.e("MainApplication", "onError");
            }
        });
    }


    //判断当前是否为主进程
    public boolean inMainProcess() {
        // The check passes only when the process name equals the package name, so any extra app
        // process skips SDK setup.
        String packageName = getPackageName();
        String processName = SystemUtil.getProcessName(this);
        return packageName.equals(processName);
    }

    /**
     * 激活ULink
     */
    public static void initULink() {
        // reRegister is called before ULSService.init, on every call, including each time
        // activeULink runs for an incoming call.
        ULinkManager.getInstance().reRegister();
        ULSService.init(mContext, "YOUR_ULINK_APP_KEY", DebugUtil.ULINK_APP_ID, true);
    }


    /**
     * 初始化统计
     */
    public void initReport() {
        //设置流量场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The analytics channel comes from CommonUtil.getChannel, so reports are split by install
        // channel.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, UMKEY, CommonUtil.getChannel());
        MobclickAgent.startWithConfigure(config);
    }


    /**
     * 上传之前上传失败的报告
     */
    private void uploadRetryReport() {
        //上传失败的信息
        if (DatabaseManager.getInstance(mContext).getUnReportInfoList().size() > 0) {
            // The retry service starts only when the database holds at least one report that was
            // not uploaded.
            UploadReportService.startRetryReports(mContext);
        }
    }


    /*****************************
     * 收通知处理
     **********************************/

    /**
     * 监听消息，语音请求，设备记录器
     */
    private void registerNotification() {
        //尝试上报日志
        if (PreferencesUtil.getInstance(this).getPullLog()) {
            // A log upload asked for earlier is retried at start with the file type stored with
            // the request.
            String type = PreferencesUtil.getInstance(this).getLoggerFileType();
            Intent intent = new Intent(this, UploadLogService.class);
            intent.putExtra(UploadLogService.FILE_TYPE, type);
            startService(intent);
        }

        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // Returning true consumes the message. The log, force-logout and call-invite
                // branches return true; every other message falls through with false, so RongIM
                // goes on processing it as normal.
                boolean _break = true;

                if (message.getObjectName().equals(CustomMessageType.Logger)) {
                    //收到强制上传log
                    Intent intent = new Intent(MainApplication.this, UploadLogService.class);
                    // A forced upload always uses the "ulink" file type, not the stored
                    // preference.
                    intent.putExtra(UploadLogService.FILE_TYPE, "ulink");
                    startService(intent);
                } else if (message.getObjectName().equals(CustomMessageType.FAIRY_NOT_PASS)) {
                    //收到踢下线消息
                    RongIM.getInstance().logout();
                    UserManager.getInstance().clearUsers();
                    Intent intent = new Intent(MainApplication.this, LoginActivity.class);
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK removes the existing screens so the user lands only on login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (message.getObjectName().equals(CustomMessageType.PUSHCALL)) {
                    //收到邀请消息
                    activeULink();
                    // The ULink connection is brought up before the ring and notification, so it
                    // is in place when the user answers.
                    showNotification(mContext, "语音邀请");
                } else {
                    if (message != null && message.getContent() != null) {
                        UserInfo info = message.getContent().getUserInfo();
                        if (info != null) {
                            LogUtil.e("info.getPortraitUri().getPath()", "" + info.getPortraitUri().getPath());
                            DatabaseManager.getInstance(MainApplication.this).saveUserInfo(info.getUserId(), info.getName(), info.getPortraitUri().toString());
                        }
                    }
                    _break = false;
                }

                return _break;
            }
        });
    }

    private void activeULink() {
        initULink();
        // Connects only when not already connected, using the client number and password held by
        // UserManager.
        if (!ULSService.isConnected()) {
            ULSService.connect(UserManager.getInstance().getClientNumber(), UserManager.getInstance().getClientPwd());
        }
    }

    public void showNotification(Context mContext, String content) {
        // The call ringtone starts before the notification is posted; MainActivityGroup.onCreate
        // stops it when the app opens.
        SoundPlayer.instance(mContext).play(SoundPlayer.RingerTypeEnum.CALL);

        Intent myIntent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = mContext.getApplicationInfo().icon;
        Notification noti = new NotificationCompat.Builder(mContext)
                .setTicker("有新的来电")
                .setContentTitle("有新的来电")
                .setContentText(content)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent).build();
        // Auto-cancel removes the notification once it is tapped.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 996 means each new call notification replaces the last one instead of
        // stacking.
        manager.notify(996, noti);

    }
}
