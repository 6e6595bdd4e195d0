package com.pelvaren.sdk.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.util.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The TCP link against a server socket on loopback: framing, replies, time-outs, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionManagerTest {

	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private ServerSocket server;
	private final ConnectionManager cm = ConnectionManager.getInstance();

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		ConnectConfig config = new ConnectConfig();
		config.host = "127.0.0.1";
		config.port = server.getLocalPort();
		cm.setConnParams(config);
		ULSService.getConnectionListener().clear();
		ULSService.addConnectionListener(new ConnectionListener() {
			public void onConnectionSuccessfull() { codes.add(200); }
			public void onConnectionFailed(ULSReason reason) { codes.add(reason.getStateCode()); }
		});
	}

	@After
	public void tearDown() throws Exception {
		cm.unInit();
		server.close();
		SocketWriter.replyTimeout = 25000;
		ULSService.getConnectionListener().clear();
	}

	private static DataPacket packet(int type, String method, String text) throws Exception {
		DataPacket packet = new DataPacket();
		packet.set(type, text.getBytes("UTF-8"), text, method, null);
		return packet;
	}

	private static String readFrame(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void writesFramesAndMatchesTheLoginReply() throws Exception {
		assertEquals(200, cm.connect(new SdkConfig()));
		Socket peer = server.accept();
		DataInputStream in = new DataInputStream(peer.getInputStream());

		assertTrue(cm.sendPacket(packet(2, "KeepAlive", "Method=KeepAlive")));
		assertTrue(cm.sendPacket(packet(1, "Login", "Method=Login\nTestData1=d#s#c#p")));
		assertEquals("Method=KeepAlive", readFrame(in));
		assertEquals("Method=Login\nTestData1=d#s#c#p", readFrame(in));
		assertTrue(cm.hasPendingRequest());

		byte[] reply = "Method=Login\nScode=200\nLinkModel=LINK".getBytes("UTF-8");
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		out.writeInt(reply.length);
		out.write(reply);
		out.flush();
		await("the reply settles the login request", () -> !cm.hasPendingRequest());
		assertTrue(cm.checkConnected(true));
		assertFalse(cm.checkConnected(false));
		peer.close();
	}

	@Test
	public void loginWithoutReplyFailsWith504AndDropsTheLink() throws Exception {
		SocketWriter.replyTimeout = 300;
		assertEquals(200, cm.connect(new SdkConfig()));
		Socket peer = server.accept();
		assertTrue(cm.sendPacket(packet(1, "Login", "Method=Login")));

		await("login time-out reported", () -> codes.contains(504));
		assertFalse(cm.hasPendingRequest());
		assertFalse(cm.checkConnected(true));
		peer.close();
	}

	@Test
	public void linkClosedByTheServerIsReported() throws Exception {
		assertEquals(200, cm.connect(new SdkConfig()));
		server.accept().close();

		await("broken link reported", () -> codes.contains(715));
		assertFalse(cm.checkConnected(true));
		assertFalse(cm.sendPacket(packet(2, "KeepAlive", "Method=KeepAlive")));
	}

	@Test
	public void connectGivesUpWithTheErrorCode() throws Exception {
		ConnectConfig none = new ConnectConfig();
		none.host = "";
		cm.setConnParams(none);
		SdkConfig config = new SdkConfig();
		assertEquals(712, cm.connect(config));
		assertTrue(config.gaveUp);
		assertEquals(712, config.failureCode);

		ConnectConfig closed = new ConnectConfig();
		closed.host = "127.0.0.1";
		closed.port = server.getLocalPort();
		server.close();
		cm.setConnParams(closed);
		config = new SdkConfig();
		assertEquals(954, cm.connect(config));
		assertEquals(954, cm.connect(config));
		assertFalse(config.gaveUp);
		assertEquals(954, cm.connect(config));
		assertTrue(config.gaveUp);
		assertEquals(954, config.failureCode);
	}
}
