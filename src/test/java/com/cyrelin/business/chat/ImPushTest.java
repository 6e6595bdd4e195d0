package com.cyrelin.business.chat;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.rongcloud.message.CustomLoggerMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomPushCallMessage;
import com.cyrelin.business.chat.rongcloud.message.FairyNotPassMessage;
import com.cyrelin.business.chat.ulinkchat.ULinkManager;
import com.cyrelin.business.service.UploadLogService;
import com.cyrelin.business.util.DebugUtil;
import com.cyrelin.stub.ApiServer;
import com.pelvaren.sdk.RealSleep;
import com.pelvaren.sdk.api.ControllerService;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.stub.VoiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static com.cyrelin.business.chat.ChatTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes MainApplication's receive listener handles itself (none is kept as a chat message). */
@Config(shadows = RealSleep.class)
public class ImPushTest extends LoggedInTestCase {

    private Application app;
    private ApiServer.Account me;
    private VoiceServer voice;
    private ServiceController<ControllerService> sdk;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = logIn();
        app.onCreate(); // the app starts as this user: the IM connects
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
            // the SDK the start asked for is not run: it stays down until a push needs it
        }
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (sdk != null) {
                boolean[] done = new boolean[1];
                ULSService.addInitListener(new InitListener() {
                    public void onInitSuccessfull() { }
                    public void onInitFailed(ULSReason reason) { }
                    public void onUnInitSuccessfull() { done[0] = true; }
                });
                ULSService.unInit();
                pump(() -> done[0]);
                sdk.destroy();
            }
        } finally {
            ULSService.getInitListener().clear();
            ULSService.getConnectionListener().clear();
            ULSCall.getCallStateListener().clear();
            SoundPlayer.instance(app).stop();
            ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
            ReflectionHelpers.setStaticField(ULinkManager.class, "instance", null);
            if (voice != null) {
                voice.stop();
            }
            System.clearProperty("pelvaren.sdk.url");
        }
    }

    @Test
    public void loggerUploadsTheUlinkLogAndFairyNotPassLogsOut() {
        receive("10000", new CustomLoggerMessage(null), 1);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadLogService.class.getName(), upload.getComponent().getClassName());
        assertEquals("ulink", upload.getStringExtra(UploadLogService.FILE_TYPE));

        receive("10000", new FairyNotPassMessage(null), 2);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        assertTrue(RongIMClient.getConversationList().isEmpty());
    }

    @Test
    public void inviteStartsTheVoiceSdkAndRingsWithTheIncomingCallNotice() throws Exception {
        User user = UserManager.getInstance().getCurrentUser();
        user.setClientNumber(me.clientNumber);
        user.setClientPwd(me.clientPwd);
        UserManager.getInstance().saveCurrentUser(user);
        voice = new VoiceServer();
        voice.addDeveloper("YOUR_ULINK_APP_KEY", DebugUtil.ULINK_APP_ID);
        voice.addClient(me.clientNumber, me.clientPwd);
        voice.start(0, 0);
        System.setProperty("pelvaren.sdk.url", voice.httpUrl());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        receive("20001", new CustomPushCallMessage(null), 1);
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(996);
        assertEquals("语音邀请", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        pump(() -> voice.isOnline(me.clientNumber) && ULSService.isConnected());
    }

    /** Runs the main looper and the SDK service the app starts, until done (10 s at most). */
    private void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(ControllerService.class.getName())) {
                    if (sdk == null) {
                        sdk = Robolectric.buildService(ControllerService.class, intent).create();
                    }
                    sdk.startCommand(0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
