package com.cyrelin.business.chat.ulinkchat;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.ApiTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.LoginActivityTest;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.center.SettingActivity;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.avchat.floatwindow.FloatWindowService;
import com.cyrelin.business.chat.avchat.floatwindow.TipViewController;
import com.cyrelin.business.util.DebugUtil;
import com.cyrelin.stub.ApiServer;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.pelvaren.sdk.RealSleep;
import com.pelvaren.sdk.VoiceSdkTest;
import com.pelvaren.sdk.api.ControllerService;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.ULSCallState;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.stub.VoiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The incoming voice call from the call screen: the app starts as a logged-in user (MainApplication.initULink, the SDK
 * logs in with the stored client number), the voice server stand-in plays the caller, the API stand-in holds the caller's
 * profile and takes the refuse notice and call reports. The test plays the system: it runs the services the app starts.
 */
@Config(shadows = RealSleep.class)
public class IncomingCallTest extends ApiTestCase {
	private static int accounts;

	private final List<MediaPlayer> players = new ArrayList<>();
	private VoiceServer voice;
	private Application app;
	private ApiServer.Account me, caller;
	private ServiceController<ControllerService> sdk;
	private ServiceController<FloatWindowService> timer;
	private int startId;
	private String callId;
	private ActivityController<ULinkChatActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		me = server.addAccount(String.format("1390000%04d", ++accounts), "secret1", 2);
		caller = server.account(20001L);
		User user = new User();
		user.setUid(me.uid);
		user.setToken(me.token);
		user.setImToken(me.imToken);
		user.setClientNumber(me.clientNumber);
		user.setClientPwd(me.clientPwd);
		UserManager.getInstance().saveCurrentUser(user);

		// the developer credentials MainApplication.initULink passes, and the stored client
		voice = new VoiceServer();
		voice.addDeveloper("YOUR_ULINK_APP_KEY", DebugUtil.ULINK_APP_ID);
		voice.addClient(me.clientNumber, me.clientPwd);
		voice.start(0, 0);
		System.setProperty("pelvaren.sdk.url", voice.httpUrl());
		ReflectionHelpers.setStaticField(AudioRouter.class, "instance", null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// MainApplication.onCreate asked the SDK to start; once it is up, ULinkManager connects the logged-in user
		pump(() -> voice.isOnline(me.clientNumber) && ULSService.isConnected(), "the SDK logged in");
	}

	@After
	public void tearDown() throws Exception {
		try {
			if (screen != null && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
			if (ULSCall.getCallState("") != ULSCallState.IDLE) {
				ULSCall.hangUp("");
				pump(() -> ULSCall.getCallState("") == ULSCallState.IDLE, "the SDK's call to end");
			}
			if (SdkService.m_initStatus != 0) {
				AtomicBoolean done = new AtomicBoolean();
				ULSService.addInitListener(new InitListener() {
					public void onInitSuccessfull() { }
					public void onInitFailed(ULSReason reason) { }
					public void onUnInitSuccessfull() { done.set(true); }
				});
				ULSService.unInit();
				pump(done::get, "the SDK's uninit");
			}
		} finally {
			if (timer != null) {
				timer.destroy();
			}
			if (sdk != null) {
				sdk.destroy();
			}
			ULSService.getInitListener().clear();
			ULSService.getConnectionListener().clear();
			ULSCall.getCallStateListener().clear();
			ULSCall.setMicMute(false);
			SoundPlayer.instance(app).stop();
			ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
			ReflectionHelpers.setStaticField(ULinkManager.class, "instance", null);
			ReflectionHelpers.setStaticField(TipViewController.class, "mWindowParams", null);
			voice.stop();
			System.clearProperty("pelvaren.sdk.url");
		}
	}

	@Test
	public void incomingCallRingsShowsTheCallerIsAnsweredTalksAndHangsUp() throws Exception {
		ULinkChatActivity activity = ring();
		assertTrue(ringing());
		TextView nick = (TextView) activity.findViewById(R.id.tv_avchat_customui_nickname);
		assertEquals(caller.nickname, nick.getText().toString());
		assertEquals(app.getString(R.string.custom_avchat_b_connecting_tip), text(activity, R.id.tv_avchat_customui_tip));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_avchat_beforereceive_bottom).getVisibility());
		ImageView avatar = (ImageView) activity.findViewById(R.id.iv_avchat_customui_headavatar);
		// Picasso sets the image fetched from the caller's /profile/player avatar (64 px, the placeholder has 48); its
		// dispatcher hands results over after a delay on its own looper, whose clock only moves when the test moves it
		pump(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			return ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == 64;
		}, "the caller's avatar");

		activity.findViewById(R.id.button_avchat_customui_b_receive).performClick();
		assertNotNull(voice.awaitMessage("CallAnswer", 5000));
		assertFalse(ringing());
		assertEquals(ULSCallState.TALK, ULSCall.getCallState(""));
		assertEquals(app.getString(R.string.custom_avchat_b_connected_tip), text(activity, R.id.tv_avchat_customui_tip));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_avchat_afterreceive_bottom).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.timelayout_avchat_customui).getVisibility());
		Map<String, String> start = report("/order/startTalk");
		assertEquals(String.valueOf(caller.uid), start.get("uid"));
		assertEquals(String.valueOf(me.uid), start.get("fuid"));
		VoiceServer.Call call = voice.call(callId);
		pump(() -> "00:02".equals(text(activity, R.id.tv_avchat_customui_timer)) && call.rtpIn() > 20 && call.rtpOut() > 20,
				"the timer row ticking and RTP to and from the SDK");

		activity.findViewById(R.id.button_avchat_customui_after_b_hangup).performClick();
		assertNotNull(voice.awaitMessage("CallBye", 5000));
		assertEquals(200, call.endCode);
		assertEquals(app.getString(R.string.avchat_call_finish), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Map<String, String> end = report("/order/endTalk");
		assertEquals(String.valueOf(caller.uid), end.get("uid"));
		assertEquals("2", end.get("action"));
		pump(() -> ULSCall.getCallState("") == ULSCallState.IDLE, "the SDK's call to end");
	}

	@Test
	public void refusingBeforeAnsweringSendsTheRefuseNoticeToTheCallerAndHangsUp() throws Exception {
		ULinkChatActivity activity = ring();
		activity.findViewById(R.id.button_avchat_customui_b_before_hangup).performClick();
		assertEquals("406", voice.awaitMessage("CallFail", 5000).get("Scode"));
		assertEquals(406, voice.call(callId).endCode);
		assertTrue(activity.isFinishing());
		assertFalse(ringing());
		idleUntil(() -> server.notices().size() == 1);
		Map<String, String> notice = server.notices().get(0);
		assertEquals(String.valueOf(me.uid), notice.get("fromuid"));
		assertEquals(String.valueOf(caller.uid), notice.get("touid"));
		assertEquals("{\"type\":201}", notice.get("body"));
	}

	@Test
	public void callerHangingUpClosesTheScreen() throws Exception {
		ULinkChatActivity activity = ring();
		activity.findViewById(R.id.button_avchat_customui_b_receive).performClick();
		assertNotNull(voice.awaitMessage("CallAnswer", 5000));
		assertTrue(voice.hangUp(callId));
		pump(activity::isFinishing, "the screen to close");
		assertEquals(app.getString(R.string.avchat_call_finish), ShadowToast.getTextOfLatestToast());
		pump(() -> ULSCall.getCallState("") == ULSCallState.IDLE, "the SDK's call to end");
	}

	@Test
	public void callerHangingUpWhileTheCallIsZoomedLeavesNoReceiverBehind() throws Exception {
		ULinkChatActivity activity = ring();
		activity.findViewById(R.id.button_avchat_customui_b_receive).performClick();
		activity.findViewById(R.id.button_avchat_customui_zoom).performClick();
		screen.pause().stop();
		pump(() -> "00:01".equals(((TextView) bubble().findViewById(R.id.tv_avchat_float_window_time)).getText().toString()),
				"the bubble's timer");
		assertTrue(voice.hangUp(callId));
		pump(activity::isFinishing, "the screen to close");
		screen.destroy();
		for (String action : new String[]{"com.pelvaren.demo.callstate.action", "endTalk", FloatWindowService.timeIntentFilter}) {
			assertEquals(action, 0, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
		}
	}

	@Test
	public void muteAndSpeakerReachTheSdkOnlyOnceTheCallIsEstablished() throws Exception {
		ULinkChatActivity activity = ring();
		View mute = activity.findViewById(R.id.ll_avchat_customui_mute);
		View speaker = activity.findViewById(R.id.ll_avchat_customui_handfree);
		assertTrue(ULSCall.isSpeakerphoneOn()); // it rings on the speaker
		mute.performClick();
		speaker.performClick();
		assertFalse(ULSCall.isMicMute());
		assertTrue(ULSCall.isSpeakerphoneOn());
		assertFalse(mute.isSelected());

		activity.findViewById(R.id.button_avchat_customui_b_receive).performClick();
		assertFalse(ULSCall.isSpeakerphoneOn()); // answered on the earpiece
		// the SDK routes the audio once the media starts: toggle after that
		pump(() -> voice.call(callId).rtpIn() > 5 && VoiceSdkTest.audioSetUp(), "the media and audio set-up");
		mute.performClick();
		speaker.performClick();
		assertTrue(ULSCall.isMicMute());
		assertTrue(ULSCall.isSpeakerphoneOn());
		assertTrue(mute.isSelected() && speaker.isSelected());
		mute.performClick();
		speaker.performClick();
		assertFalse(ULSCall.isMicMute());
		assertFalse(ULSCall.isSpeakerphoneOn());
		assertFalse(mute.isSelected() || speaker.isSelected());
	}

	@Test
	public void zoomAndBackShowTheFloatingTimerWhoseTapReturnsToTheCall() throws Exception {
		ULinkChatActivity activity = ring();
		activity.findViewById(R.id.button_avchat_customui_b_receive).performClick();
		activity.findViewById(R.id.button_avchat_customui_zoom).performClick();
		View bubble = bubble();
		assertNotNull(bubble);
		// the system stops the screen moved to the back: the ongoing-call notice shows, still one bubble
		screen.pause().stop();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notices).size());
		assertEquals(bubble, bubble());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) bubble.getLayoutParams();
		int screenWidth = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		assertEquals(screenWidth - 16, at.x + at.width); // 16 px in from the right edge
		pump(() -> "00:02".equals(((TextView) bubble.findViewById(R.id.tv_avchat_float_window_time)).getText().toString()),
				"the bubble's timer");

		// a drag moves the bubble, a tap without movement opens the call screen again
		touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bubble, MotionEvent.ACTION_MOVE, 40, 60);
		touch(bubble, MotionEvent.ACTION_UP, 40, 60);
		assertEquals(30, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
		assertNull(shadowOf(app).getNextStartedActivity());
		touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bubble, MotionEvent.ACTION_UP, 10, 10);
		assertNull(bubble());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(ULinkChatActivity.class.getName(), back.getComponent().getClassName());
		// singleTask hands the intent to the running screen instead of a new one
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, ULinkChatActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		screen.newIntent(back).restart().resume();
		assertFalse(activity.isFinishing());
		assertEquals(0, shadowOf(notices).size());
		assertEquals(ULSCallState.TALK, ULSCall.getCallState(""));

		// Back while talking zooms too
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertNotNull(bubble());
	}

	@Test
	public void switchingAccountEndsTheImAndVoiceSessionsSoTheNextHostComesOnline() throws Exception {
		RongIMClient.connect(me.imRcToken, String.valueOf(me.uid), null);
		ApiServer.Account next = server.addAccount(String.format("1390001%04d", ++accounts), "secret2", 2);
		voice.addClient(next.clientNumber, next.clientPwd);
		LoginActivityTest.grantPermissions();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_setting_switch_account).performClick();
		assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getCurrentConnectionStatus());
		// the system ends the service the SDK stopped and opens the login screen, which starts the SDK again
		assertEquals(ControllerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		sdk.destroy();
		sdk = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// while the user types, the old session's uninit ends and the SDK is up again
		pump(() -> !voice.isOnline(me.clientNumber) && Boolean.FALSE.equals(ReflectionHelpers.getStaticField(SdkService.class,
				"disconnectLock")) && SdkService.m_initStatus == 1, "the old host's voice session to end and the SDK's init");
		LoginActivityTest.enter(login, next.mobile, "secret2");
		// the app's side of it too, so no login reply is still on its way when tearDown ends the session
		pump(() -> voice.isOnline(next.clientNumber) && ULSService.isConnected(), "the next host's voice session");
		assertFalse(voice.isOnline(me.clientNumber));
	}

	// ---------------------------------------------------------------- helpers

	/** The stand-in calls the user; ULinkManager opens the call screen, which is set up like the system would. */
	private ULinkChatActivity ring() throws Exception {
		callId = voice.placeCall(me.clientNumber, caller.uid + "#" + caller.nickname);
		Intent[] started = new Intent[1];
		pump(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, "the call screen");
		assertEquals(ULinkChatActivity.class.getName(), started[0].getComponent().getClassName());
		screen = Robolectric.buildActivity(ULinkChatActivity.class, started[0]).setup();
		return screen.get();
	}

	/** The API stand-in's call report at this path for this test's call (its server id is the talk number). */
	private Map<String, String> report(String path) throws Exception {
		List<Map<String, String>> found = new ArrayList<>();
		idleUntil(() -> {
			for (Map<String, String> r : server.reports()) {
				if (path.equals(r.get("path")) && callId.equals(r.get("talkno"))) {
					found.add(r);
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private boolean ringing() {
		return !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED
				&& players.get(players.size() - 1).isLooping();
	}

	private static String text(ULinkChatActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private View bubble() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.getId() == R.id.ll_phone_float_window) {
				return view;
			}
		}
		return null;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Runs the main looper and the services the app starts or stops, until done (10 s at most). */
	private void pump(BooleanSupplier done, String what) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				if (name.equals(ControllerService.class.getName())) {
					if (sdk == null) {
						sdk = Robolectric.buildService(ControllerService.class, intent).create();
					}
					sdk.startCommand(0, ++startId);
				} else if (name.equals(FloatWindowService.class.getName())) {
					if (timer == null) {
						timer = Robolectric.buildService(FloatWindowService.class, intent).create();
					}
					timer.startCommand(0, ++startId);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
