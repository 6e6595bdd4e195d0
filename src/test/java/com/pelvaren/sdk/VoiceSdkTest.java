package com.pelvaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelvaren.sdk.api.ControllerService;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.listener.MessageListener;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSCallState;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.call.VoiceEngine;
import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.natives.VoiceTransBufferOut;
import com.pelvaren.sdk.net.CrashReporter;
import com.pelvaren.stub.VoiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The SDK's jobs through ULSService / ULSCall and their listeners, against the voice server stand-in
 * (HTTP, TCP signalling, UDP media relay) and the native stand-in library. The test plays the system:
 * it creates ControllerService for the SDK's startService and runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RealSleep.class)
public class VoiceSdkTest {
	private static final String DEV = "dev01", SECRET = "devSecret01", CID = "client01", PWD = "pwd01";

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Listener listener = new Listener();
	private VoiceServer server;
	private Application app;
	private ServiceController<ControllerService> service;
	private int startId;
	private ULSCallIncomingInfo incoming;
	private HashMap serverMessage;

	@Before
	public void setUp() throws Exception {
		server = new VoiceServer();
		server.addDeveloper(DEV, SECRET);
		server.addClient(CID, PWD);
		server.start(0, 0);
		System.setProperty("pelvaren.sdk.url", server.httpUrl());
		app = RuntimeEnvironment.getApplication();
		// AudioRouter keeps the AudioManager of the first context it saw, WakeLockManager its lock and screen state,
		// ULSCall its self number; each test has a new application
		for (Class<?> singleton : new Class<?>[] { AudioRouter.class, WakeLockManager.class, ULSCall.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		setNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
		ULSService.addInitListener(listener);
		ULSService.addConnectionListener(listener);
		ULSService.addMessageListener(listener);
		ULSCall.addCallStateListener(listener);
	}

	@After
	public void tearDown() throws Exception {
		try {
			if (SdkService.m_initStatus != 0) {
				ULSService.unInit();
				await("onUnInitSuccessfull");
			}
		} finally {
			ULSService.getInitListener().clear();
			ULSService.getConnectionListener().clear();
			ULSService.getMessageListener().clear();
			ULSCall.getCallStateListener().clear();
			if (service != null)
				service.destroy();
			server.stop();
			System.clearProperty("pelvaren.sdk.url");
		}
	}

	@Test
	public void initFetchesTheServerFromDistributeAndUnInitEnds() throws Exception {
		setNetwork(null);
		ULSService.init(app, DEV, SECRET, true);
		assertEquals("onInitFailed 710", await("onInit"));

		setNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
		ULSService.init(app, DEV, "notTheSecret", true);
		assertEquals("onInitFailed 401", await("onInit"));

		ULSService.init(app, DEV, SECRET, true);
		assertEquals("onInitSuccessfull", await("onInit"));
		assertEquals("127.0.0.1", CacheStore.getHost(SECRET));
		assertEquals(server.tcpPort(), CacheStore.getPort(SECRET));

		ULSService.unInit();
		await("onUnInitSuccessfull");
		assertEquals(0, SdkService.m_initStatus);
	}

	@Test
	public void refusedDistributeClearsTheStateOfTheKeyItAskedFor() throws Exception {
		initSdk();
		CacheStore.saveState("otherSecret", true);
		assertEquals(401, CacheStore.fetchServerConfig(DEV, "otherSecret"));
		assertFalse(CacheStore.getState("otherSecret"));
		assertTrue(CacheStore.getState(SECRET));
	}

	@Test
	public void connectLogsInUntilKickedOffOrDisconnected() throws Exception {
		initSdk();
		ULSService.connect(CID, "wrongPassword");
		assertEquals("onConnectionFailed 401", await("onConnection"));
		assertFalse(ULSService.isConnected());

		connectSdk();
		assertTrue(server.isOnline(CID));
		assertEquals(CID, ULSService.getOnLineClientId());
		assertTrue(server.kick(CID, 409));
		assertEquals("onConnectionFailed 409", await("onConnection"));
		assertFalse(ULSService.isConnected());

		connectSdk();
		ULSService.disConnect();
		assertEquals("onConnectionFailed 709", await("onConnection"));
		assertFalse(ULSService.isConnected());
		assertNotNull(server.awaitMessage("Exit", 5000));
	}

	@Test
	public void dialRingsIsAnsweredCarriesVoiceBothWaysAndHangsUp() throws Exception {
		initSdk();
		connectSdk();
		ULSCall.dial(app, ULSCallType.P2P, "nobody");
		assertEquals("onCallFailed 404", await("onCallFailed"));
		await("onCallFinish");
		assertEquals(404, server.call(server.awaitMessage("CallInvite", 5000).get("CallId")).endCode);

		ULSCall.dial(app, ULSCallType.P2P, VoiceServer.ECHO_ID, "order#42");
		Map<String, String> invite = server.awaitMessage("CallInvite", 5000);
		assertEquals(DEV + "#" + SECRET + "#" + VoiceServer.ECHO_ID, invite.get("To"));
		assertEquals("order#42", invite.get("AttData"));
		await("onAlerting");
		await("onAnswer");
		VoiceServer.Call call = server.call(invite.get("CallId"));
		waitFor(() -> call.rtpIn() > 20 && call.rtpOut() > 20, "RTP to and from the SDK");

		assertTrue(ULSCall.hangUp(""));
		assertNotNull(server.awaitMessage("CallBye", 5000));
		await("onCallFinish");
		assertEquals(200, call.endCode);

		// DIRECT names the callee in ToPhone only, offers G729 alone; here the far end hangs up
		ULSCall.dial(app, ULSCallType.DIRECT, VoiceServer.ECHO_ID);
		Map<String, String> direct = server.awaitMessage("CallInvite", 5000);
		assertEquals("", direct.get("To"));
		assertEquals(VoiceServer.ECHO_ID, direct.get("ToPhone"));
		await("onAnswer");
		assertEquals("G729", server.call(direct.get("CallId")).codec());
		assertTrue(server.hangUp(direct.get("CallId")));
		assertTrue(await("onHangUp").endsWith(" 200"));
		await("onCallFinish");
	}

	@Test
	public void incomingCallRingsIsAnsweredAndHungUpRemotelyOrRejected() throws Exception {
		initSdk();
		connectSdk();
		String callId = server.placeCall(CID, "7#Nick");
		await("onIncoming");
		assertEquals("7#Nick", incoming.getAttedData());
		assertEquals(VoiceServer.ECHO_ID, incoming.getClientId());
		await("onRingIng");
		assertEquals(ULSCallState.RING, ULSCall.getCallState(""));

		assertTrue(ULSCall.answer(""));
		assertNotNull(server.awaitMessage("CallAnswer", 5000));
		VoiceServer.Call call = server.call(callId);
		waitFor(() -> call.rtpIn() > 20 && call.rtpOut() > 20, "RTP to and from the SDK");
		assertTrue(server.hangUp(callId));
		assertTrue(await("onHangUp").endsWith(" 200"));
		await("onCallFinish");

		String second = server.placeCall(CID, "8#Other");
		await("onIncoming");
		assertTrue(ULSCall.hangUp(""));
		assertEquals("406", server.awaitMessage("CallFail", 5000).get("Scode"));
		assertEquals(406, server.call(second).endCode);
		await("onCallFinish");
	}

	@Test
	public void callBackIsPlacedAndCancelledOverHttp() throws Exception {
		initSdk();
		connectSdk();
		ULSCall.callBack(app, "peer01", "13800000000");
		String callId = await("onCallBackSuccess").substring("onCallBackSuccess ".length());
		JSONObject request = server.callBackRequests.get(0);
		assertEquals(CID, request.getString("clientId"));
		assertEquals("13800000000", request.getString("callee"));
		await("onCallFinish");

		assertTrue(ULSCall.cancelCallBack(callId));
		assertEquals("onCancelCallBackStatus " + callId + " 200", await("onCancelCallBackStatus"));
		assertTrue(ULSCall.cancelCallBack(callId));
		assertEquals("onCancelCallBackStatus " + callId + " 404", await("onCancelCallBackStatus"));
	}

	@Test
	public void callControlsWorkDuringTheCall() throws Exception {
		initSdk();
		connectSdk();
		ULSCall.dial(app, ULSCallType.P2P, VoiceServer.ECHO_ID);
		String callId = server.awaitMessage("CallInvite", 5000).get("CallId");
		await("onAnswer");
		waitFor(() -> server.call(callId).rtpIn() > 5 && audioSetUp(), "the call's media and audio set-up");
		assertEquals(callId, ULSCall.getServerCallId(""));
		assertEquals(ULSCallState.TALK, ULSCall.getCallState(""));
		assertTrue(ULSCall.checkCallOffhook());

		assertTrue(ULSCall.sendDTMF("", "5"));
		assertEquals("5", server.awaitMessage("CallDTMF", 5000).get("Char"));
		ULSCall.setMicMute(true);
		assertTrue(ULSCall.isMicMute());
		ULSCall.setMicMute(false);
		assertFalse(ULSCall.isMicMute());
		ULSCall.setSpeakerphone(true);
		assertTrue(ULSCall.isSpeakerphoneOn());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		ULSCall.reduceVolume();
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		ULSCall.addVolume();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// the volume chosen with the keys stays when the speaker is switched on again
		ULSCall.setSpeakerphone(false);
		ULSCall.reduceVolume();
		ULSCall.setSpeakerphone(true);
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		assertTrue(server.hangUp(callId));
		assertTrue(await("onHangUp").endsWith(" 200"));
		await("onCallFinish");
		assertEquals(ULSCallState.IDLE, ULSCall.getCallState(""));
		assertFalse(ULSCall.checkCallOffhook());
	}

	@Test
	public void serverEventReachesTheMessageListener() throws Exception {
		initSdk();
		connectSdk();
		Map<String, String> event = new HashMap<String, String>();
		event.put("Type", "notice");
		event.put("Text", "hello=world");
		assertTrue(server.push(CID, event));
		await("ServerMessage");
		assertEquals("hello=world", serverMessage.get("Text"));
		assertEquals("notice", serverMessage.get("Type"));
	}

	@Test
	public void crashReportGoesToBugInfo() throws Exception {
		initSdk();
		CrashReporter.reportException(new IllegalStateException("startRecording() called on an uninitialized AudioRecord."));
		waitFor(() -> server.bugReports.size() == 1, "a bug report");
		JSONObject report = server.bugReports.get(0);
		assertEquals("6465763031", report.getString("devId"));
		assertEquals(SECRET, report.getString("appId"));
		assertTrue(report.getString("bugInfo").contains("uninitialized AudioRecord"));
		assertFalse(report.getString("ua").isEmpty());
		assertEquals("android", report.getString("pf"));
	}

	@Test
	public void networkChangeDropsTheLinkOrLogsInAgainOnANewOne() throws Exception {
		initSdk();
		connectSdk();
		// wifi gives way to 4G, which is gone too when the delayed reconnect runs: the link is dropped with 710
		changeNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		changeNetwork(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("onConnectionFailed 710", await("onConnection"));
		assertFalse(ULSService.isConnected());

		changeNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("onConnectionSuccessfull", await("onConnection"));
		assertEquals("true", server.awaitMessage("LoginUpdate", 5000).get("try"));
		assertTrue(ULSService.isConnected());
		assertTrue(server.isOnline(CID));
	}

	@Test
	public void keepAliveAlarmPingsTheServerOrLogsInAgain() throws Exception {
		initSdk();
		connectSdk();
		assertEquals(30000, alarm(1004).triggerAtTime - System.currentTimeMillis(), 2000);
		// with the screen off the keep-alive runs under a wake lock; the next one is set again
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		fire(1004);
		assertNotNull(server.awaitMessage("KeepAlive", 5000));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotNull(alarm(1004));

		// the server drops the link: the next keep-alive logs in again on a new one, holding the lock until then
		assertTrue(server.drop(CID));
		assertEquals("onConnectionFailed 715", await("onConnection"));
		ShadowPowerManager.clearWakeLocks();
		fire(1004);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("onConnectionSuccessfull", await("onConnection"));
		assertNotNull(server.awaitMessage("LoginUpdate", 5000));
		waitFor(() -> !lock.isHeld(), "the wake lock's release");
		assertTrue(ULSService.isConnected());
	}

	@Test
	public void watchdogAlarmsRestartTheServiceAndReconnect() throws Exception {
		initSdk();
		connectSdk();
		// the system stops the SDK's service: the 1005 alarm (and the service's last broadcast) start it again
		service.destroy();
		service = null;
		fire(1005);
		assertEquals("onInitSuccessfull", await("onInit"));
		assertEquals(1, SdkService.m_initStatus);
		assertTrue(ULSService.isConnected());

		// 1006 (set by the SDK after a failed login; here by the test) mends a session whose link broke
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(server.drop(CID));
		assertEquals("onConnectionFailed 715", await("onConnection"));
		AlarmScheduler.scheduleAlarm(3);
		fire(1006);
		assertEquals("onConnectionSuccessfull", await("onConnection"));
		assertNotNull(server.awaitMessage("LoginUpdate", 5000));
		// a session marked logged out over a live link (no SDK path does this alone) is not reconnected:
		// the wake lock is let go at once
		waitFor(() -> !WakeLockManager.getInstance().wakeLockHeld, "the login's wake lock release");
		SessionManager.disconnect(false);
		AlarmScheduler.scheduleAlarm(3);
		ShadowPowerManager.clearWakeLocks();
		fire(1006);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(server.awaitMessage("LoginUpdate", 300));
	}

	@Test
	public void anOutputWorkerThatEndsLateLeavesTheNextCallsWorkerRunning() throws Exception {
		ReflectionHelpers.setStaticField(VoiceEngine.class, "instance", new VoiceEngine());
		try {
			VoiceTransBufferOut ended = new VoiceTransBufferOut();
			VoiceTransBufferOut.free(); // its call ends before its thread gets to run
			VoiceTransBufferOut next = new VoiceTransBufferOut();
			next.startWorker(4);
			ended.run();
			assertSame(next, VoiceTransBufferOut.instance);
			VoiceTransBufferOut.free();
			next.join(5000);
		} finally {
			ReflectionHelpers.setStaticField(VoiceEngine.class, "instance", null);
		}
	}

	// ---------------------------------------------------------------- helpers

	private void initSdk() throws Exception {
		ULSService.init(app, DEV, SECRET, true);
		assertEquals("onInitSuccessfull", await("onInit"));
	}

	private void connectSdk() throws Exception {
		ULSService.connect(CID, PWD);
		assertEquals("onConnectionSuccessfull", await("onConnection"));
		assertTrue(ULSService.isConnected());
	}

	/** AudioRouter.startCall has run for this call (it runs after the media starts): volumes and route are set. */
	public static boolean audioSetUp() {
		return Boolean.TRUE.equals(ReflectionHelpers.getField(AudioRouter.getInstance(), "pending"));
	}

	/** A connected network with the type name the system gives it (the SDK reads the name). */
	private static NetworkInfo network(int type, int subType) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return info;
	}

	private void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Switches the network and sends the broadcast the system sends for it. */
	private void changeNetwork(NetworkInfo info) {
		setNetwork(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SDK's alarm for this event code, as AlarmManager holds it. */
	private ScheduledAlarm alarm(int eventCode) {
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("eventCode", 0) == eventCode)
				return a;
		throw new AssertionError("no alarm " + eventCode);
	}

	/** Fires the alarm at once, as the system would at its time (the SDK reads the real clock). */
	private void fire(int eventCode) {
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(eventCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the first listener event starting with prefix, waiting up to 10 s. */
	private String await(String prefix) throws InterruptedException {
		String[] found = new String[1];
		waitFor(() -> {
			synchronized (events) {
				for (Iterator<String> it = events.iterator(); it.hasNext();) {
					String e = it.next();
					if (e.startsWith(prefix)) {
						it.remove();
						found[0] = e;
						return true;
					}
				}
			}
			return false;
		}, prefix);
		return found[0];
	}

	/** Runs the main looper and delivers the SDK's startService calls as the system would, up to 10 s. */
	private void waitFor(BooleanSupplier done, String what) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(ControllerService.class, started).create();
				service.startCommand(0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what + "; listener events left: " + events);
	}

	private final class Listener implements InitListener, ConnectionListener, CallStateListener, MessageListener {
		private void add(String event) {
			events.add(event);
		}

		private String code(ULSReason reason) {
			return reason == null ? "" : " " + reason.getStateCode();
		}

		public void onInitSuccessfull() { add("onInitSuccessfull"); }
		public void onInitFailed(ULSReason reason) { add("onInitFailed" + code(reason)); }
		public void onUnInitSuccessfull() { add("onUnInitSuccessfull"); }
		public void onConnectionSuccessfull() { add("onConnectionSuccessfull"); }
		public void onConnectionFailed(ULSReason reason) { add("onConnectionFailed" + code(reason)); }
		public void onIncoming(ULSCallIncomingInfo info) { incoming = info; add("onIncoming " + info.getCallId()); }
		public void onCallReadyStart(String callId) { add("onCallReadyStart " + callId); }
		public void onAlerting(String callId) { add("onAlerting " + callId); }
		public void onRingIng(String callId) { add("onRingIng " + callId); }
		public void onAnswer(String callId) { add("onAnswer " + callId); }
		public void onHangUp(String callId, ULSReason reason) { add("onHangUp " + callId + code(reason)); }
		public void onCallFinish() { add("onCallFinish"); }
		public void onCallFailed(String callId, ULSReason reason) { add("onCallFailed" + code(reason)); }
		public void onCallBackSuccess(String callId) { add("onCallBackSuccess " + callId); }
		public void onCancelCallBackStatus(String callId, ULSReason reason) { add("onCancelCallBackStatus " + callId + code(reason)); }
		public void BusinessMessage(HashMap message) { add("BusinessMessage"); }
		public void ServerMessage(HashMap message) { serverMessage = message; add("ServerMessage"); }
	}
}
