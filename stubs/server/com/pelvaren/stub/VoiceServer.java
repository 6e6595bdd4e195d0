/*
 * Stand-in for the voice SDK's servers, which can't be had here (stubs/VOICE_PROTOCOL.md):
 * - the HTTP API of com.pelvaren.sdk.net.CallApi: POST /distribute/index.php, /Accounts/{devId}/Calls/callBack and
 *   /callCancel, /mutual/buginfo.php (plain HTTP);
 * - the TCP signalling server (4-byte length + "key=value" lines) and a UDP relay per call for the RTP media;
 * - a far end of its own: it answers calls addressed to ECHO_ID and places calls (placeCall), echoing their media.
 * Loopback only. In-process: new VoiceServer().start(0, 0). On its own (org.json from the android-all jar):
 *   java -cp target/test-classes:<android-all jar> -Dvoice.developers=dev:devSecret -Dvoice.clients=cid:pwd,cid2:pwd2 \
 *        com.pelvaren.stub.VoiceServer [tcpPort [httpPort]]
 */
package com.pelvaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceServer {
	/** The client id this server answers itself (and shows as caller of placeCall). */
	public static final String ECHO_ID = "echo";
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static final String MEDIA_IP = "127.0.0.1";

	private final Map<String, String> developers = new ConcurrentHashMap<>(); // devId -> devSecret
	private final Map<String, String> tokens = new ConcurrentHashMap<>(); // devId -> token ("sign")
	private final Map<String, String> clients = new ConcurrentHashMap<>(); // clientId -> secret
	private final Map<String, Conn> online = new ConcurrentHashMap<>();
	private final Map<String, Call> calls = new ConcurrentHashMap<>();
	private final Map<String, Boolean> callBacks = new ConcurrentHashMap<>(); // callId -> still cancellable
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> inbox = new ArrayList<>();
	private final ReentrantLock inboxLock = new ReentrantLock();
	private final Condition inboxChanged = inboxLock.newCondition();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair keys;
	private final String keyId = "1";
	private final String lastModified = new Date().toString();

	/** JSON bodies received at /mutual/buginfo.php and at /Calls/callBack, in order. */
	public final List<JSONObject> bugReports = new CopyOnWriteArrayList<>();
	public final List<JSONObject> callBackRequests = new CopyOnWriteArrayList<>();
	/** How the built-in far end answers a call it rings: after this delay, or not at all. */
	public volatile long answerDelayMs = 500;
	public volatile boolean autoAnswer = true;

	private HttpServer http;
	private ServerSocket tcp;
	private ScheduledExecutorService timer;

	public VoiceServer() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void addDeveloper(String devId, String devSecret) {
		developers.put(devId, devSecret);
		tokens.put(devId, String.format("%016x", random.nextLong()));
	}

	public void addClient(String clientId, String secret) {
		clients.put(clientId, secret);
	}

	/** Port 0 picks a free port. */
	public synchronized VoiceServer start(int tcpPort, int httpPort) throws IOException {
		timer = Executors.newSingleThreadScheduledExecutor(daemon("voice-timer"));
		tcp = new ServerSocket(tcpPort, 50, LOOPBACK);
		http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
		http.createContext("/", this::handleHttp);
		http.setExecutor(Executors.newCachedThreadPool(daemon("voice-http")));
		http.start();
		daemon("voice-accept").newThread(this::acceptLoop).start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		try {
			if (tcp != null) tcp.close();
		} catch (IOException e) {
		}
		for (Conn c : conns) c.close();
		for (Call call : calls.values()) call.end(call.endCode);
		if (timer != null) timer.shutdownNow();
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public boolean isOnline(String clientId) {
		return online.containsKey(clientId);
	}

	public Call call(String callId) {
		return calls.get(callId);
	}

	/** Pushes a ServerEvent carrying the given fields; false when the client is not logged in. */
	public boolean push(String clientId, Map<String, String> fields) {
		Conn c = online.get(clientId);
		Map<String, String> m = msg("ServerEvent");
		m.putAll(fields);
		return c != null && c.send(m);
	}

	/** Sends KickOff with the given Scode and forgets the client's login. */
	public boolean kick(String clientId, int scode) {
		Conn c = online.remove(clientId);
		return c != null && c.send(msg("KickOff", "Scode", String.valueOf(scode)));
	}

	/** Closes the client's TCP link from the server's side, as a broken network would; false when not online. */
	public boolean drop(String clientId) {
		Conn c = online.get(clientId);
		if (c != null) c.close();
		return c != null;
	}

	/**
	 * Calls a logged-in client as the far end; returns the server CallId, or null when the client is not online.
	 * It rings the client once it answers CallResponse and echoes the call's media.
	 */
	public String placeCall(String toClientId, String attData) {
		Conn c = online.get(toClientId);
		if (c == null) return null;
		Call call = newCall(null, c, true);
		call.callType = "P2P";
		call.codecs = "Opus,G729,Speex";
		c.send(msg("CallInvite", "CallId", call.id, "CallType", call.callType, "AudioCodec", call.codecs,
				"MediaIp", MEDIA_IP, "MediaPort", String.valueOf(call.relay.port()),
				"From", c.devId + "#" + c.devSecret + "#" + ECHO_ID, "Display", ECHO_ID, "AttData", attData));
		return call.id;
	}

	/** Ends a call from the server's side: CallBye once answered, else CallFail 487, to every client in it. */
	public boolean hangUp(String callId) {
		Call call = calls.get(callId);
		if (call == null || "ended".equals(call.state)) return false;
		Map<String, String> m = "answered".equals(call.state) ? msg("CallBye", "CallId", callId)
				: msg("CallFail", "CallId", callId, "Scode", "487");
		if (call.caller != null) call.caller.send(m);
		if (call.callee != null) call.callee.send(m);
		call.end("CallBye".equals(m.get("Method")) ? 200 : 487);
		return true;
	}

	/**
	 * Waits up to timeoutMs for a message with this Method from any client (each message is handed out once);
	 * null on time-out. The map is the message as received; a call message also carries the server CallId.
	 */
	public Map<String, String> awaitMessage(String method, long timeoutMs) throws InterruptedException {
		long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		inboxLock.lock();
		try {
			while (true) {
				for (Iterator<Map<String, String>> it = inbox.iterator(); it.hasNext();) {
					Map<String, String> m = it.next();
					if (method.equals(m.get("Method"))) {
						it.remove();
						return m;
					}
				}
				if (nanos <= 0) return null;
				nanos = inboxChanged.awaitNanos(nanos);
			}
		} finally {
			inboxLock.unlock();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handleHttp(HttpExchange ex) throws IOException {
		JSONObject reply = null;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (path.equals("/distribute/index.php")) reply = distribute(ex, body);
				else if (path.startsWith("/Accounts/") && path.endsWith("/Calls/callBack")) reply = callApi(ex, body, false);
				else if (path.startsWith("/Accounts/") && path.endsWith("/Calls/callCancel")) reply = callApi(ex, body, true);
				else if (path.equals("/mutual/buginfo.php")) {
					bugReports.add(body);
					reply = respCode(200);
				}
			}
			if (reply == null) status = 404;
		} catch (Exception e) {
			status = 400;
		}
		byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** devId / appId come as the protocol's hex of the developer id / secret. */
	private JSONObject distribute(HttpExchange ex, JSONObject body) throws JSONException {
		String devId = unhex(body.optString("devId")), secret = unhex(body.optString("appId"));
		if (devId == null || secret == null || !secret.equals(developers.get(devId))) return respCode(401);
		ex.getResponseHeaders().set("Last-Modified", lastModified);
		String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())
				+ "\n-----END PUBLIC KEY-----";
		return respCode(200).put("ip", hex(MEDIA_IP + "#" + tcp.getLocalPort())).put("keyId", keyId).put("key", pem)
				.put("sign", hex(tokens.get(devId)));
	}

	/** sig = MD5 upper hex of devId + token + time; Authorization = Base64(devId:time); appId = the secret. */
	private JSONObject callApi(HttpExchange ex, JSONObject body, boolean cancel) throws Exception {
		String path = ex.getRequestURI().getPath();
		String devId = path.substring("/Accounts/".length(), path.indexOf("/Calls/"));
		String query = ex.getRequestURI().getRawQuery();
		String sig = query != null && query.startsWith("sig=") ? query.substring(4) : "";
		String auth = new String(Base64.getMimeDecoder().decode(ex.getRequestHeaders().getFirst("Authorization").trim()),
				StandardCharsets.UTF_8);
		int colon = auth.indexOf(':');
		String token = tokens.get(devId);
		if (token == null || colon < 0 || !auth.substring(0, colon).equals(devId)
				|| !sig.equals(md5(devId + token + auth.substring(colon + 1)))
				|| !body.optString("appId").equals(developers.get(devId)))
			return respCode(401);
		if (cancel) return respCode(callBacks.replace(body.optString("callId"), Boolean.TRUE, Boolean.FALSE) ? 200 : 404);
		if (!clients.containsKey(body.optString("clientId"))) return respCode(403);
		String callId = String.format("%016x", random.nextLong());
		callBackRequests.add(body);
		callBacks.put(callId, Boolean.TRUE);
		return respCode(200).put("callId", callId);
	}

	// ---------------------------------------------------------------- TCP signalling

	private void acceptLoop() {
		ServerSocket tcp = this.tcp;
		while (!tcp.isClosed()) {
			try {
				Conn c = new Conn(tcp.accept());
				conns.add(c);
				daemon("voice-conn").newThread(c).start();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Conn c, Map<String, String> m) {
		String method = m.getOrDefault("Method", "");
		Call call = calls.get(m.getOrDefault("CallId", ""));
		if ("Login".equals(method) || "LoginUpdate".equals(method)) login(c, m);
		else if ("KeepAlive".equals(method) || "Exit".equals(method)) {
			if ("Exit".equals(method) && c.clientId != null) online.remove(c.clientId, c);
			c.send(msg(method, "Scode", "200"));
		} else if (c.clientId != null && "CallInvite".equals(method)) call = invite(c, m);
		else if (c.clientId != null && method.startsWith("Call")) {
			if (call == null) call = openCallOf(c); // e.g. a cancel sent before the CallId was known
			if (call != null && (call.caller == c || call.callee == c)) onCallMessage(call, c, method, m);
		}
		Map<String, String> copy = new LinkedHashMap<>(m);
		if (call != null) copy.put("CallId", call.id);
		inboxLock.lock();
		try {
			inbox.add(copy);
			inboxChanged.signalAll();
		} finally {
			inboxLock.unlock();
		}
	}

	/** TestData1 = devId#devSecret#clientId#clientSecret; From, when given, must be its RSA form. */
	private void login(Conn c, Map<String, String> m) {
		String data = m.getOrDefault("TestData1", "");
		String[] p = data.split("#", -1);
		String from = m.get("From");
		boolean ok = p.length == 4 && p[1].equals(developers.get(p[0])) && p[3].equals(clients.get(p[2]))
				&& (from == null || from.isEmpty() || data.equals(decrypt(from)));
		Map<String, String> reply = msg(m.get("Method"), "Scode", ok ? "200" : "401");
		if (ok) {
			c.devId = p[0];
			c.devSecret = p[1];
			c.clientId = p[2];
			online.put(c.clientId, c);
			reply.put("LinkModel", "LINK");
		}
		c.send(reply);
	}

	/** To = "user#host#clientId" (CallInfo.buildCallKey); a DIRECT call has no To and names the client in ToPhone. */
	private Call invite(Conn c, Map<String, String> m) {
		String to = m.getOrDefault("To", "");
		String target = to.isEmpty() ? m.getOrDefault("ToPhone", "") : to.substring(to.lastIndexOf('#') + 1);
		Conn callee = online.get(target);
		boolean echo = ECHO_ID.equals(target);
		Call call = newCall(c, echo ? null : callee, echo || callee != null && callee != c);
		call.callerKey = to;
		call.callType = m.getOrDefault("CallType", "");
		call.codecs = m.getOrDefault("AudioCodec", "");
		if (echo) {
			call.codec = call.codecs.split(",")[0];
			c.send(response(call));
		} else if (call.relay == null) {
			c.send(msg("CallFail", "CallId", call.id, "Scode", "404"));
			call.end(404);
		} else {
			callee.send(msg("CallInvite", "CallId", call.id, "CallType", call.callType, "AudioCodec", call.codecs,
					"MediaIp", MEDIA_IP, "MediaPort", String.valueOf(call.relay.port()),
					"From", c.devId + "#" + c.devSecret + "#" + c.clientId,
					"Display", m.getOrDefault("Display", ""), "AttData", m.getOrDefault("AttData", "")));
		}
		return call;
	}

	/** The reply the caller matches by From = the To it sent (CallManager.findPendingSession). */
	private static Map<String, String> response(Call call) {
		return msg("CallResponse", "CallId", call.id, "From", call.callerKey, "CallType", call.callType,
				"AudioCodec", call.codec, "MediaIp", MEDIA_IP, "MediaPort", String.valueOf(call.relay.port()));
	}

	/** Relays a call message to the other party; where the server is that party, it plays it. */
	private void onCallMessage(Call call, Conn from, String method, Map<String, String> m) {
		Conn other = from == call.caller ? call.callee : call.caller;
		String id = call.id;
		switch (method) {
		case "CallResponse":
			call.codec = m.getOrDefault("AudioCodec", "");
			if (other != null) other.send(response(call));
			else from.send(msg("CallRing", "CallId", id));
			break;
		case "CallRing":
			call.state = "ringing";
			if (other != null) other.send(msg("CallRing", "CallId", id));
			else if (autoAnswer) timer.schedule(() -> {
				if ("ringing".equals(call.state)) {
					call.state = "answered";
					from.send(msg("CallAnswer", "CallId", id));
				}
			}, answerDelayMs, TimeUnit.MILLISECONDS);
			break;
		case "CallAnswer":
			call.state = "answered";
			if (other != null) other.send(msg("CallAnswer", "CallId", id));
			break;
		case "CallDTMF":
			call.dtmf.add(m.getOrDefault("Char", ""));
			if (other != null) other.send(msg("CallDTMF", "CallId", id, "Char", m.getOrDefault("Char", "")));
			break;
		case "CallBye":
			call.end(200);
			if (other != null) other.send(msg("CallBye", "CallId", id));
			break;
		case "CallFail":
			call.end(parseInt(m.get("Scode"), 713));
			if (other != null) other.send(msg("CallFail", "CallId", id, "Scode", m.getOrDefault("Scode", "")));
			break;
		default:
			break;
		}
	}

	private Call newCall(Conn caller, Conn callee, boolean withRelay) {
		Call call = new Call(String.format("%016x", random.nextLong()), caller, callee,
				withRelay ? new Relay(caller == null || callee == null) : null);
		calls.put(call.id, call);
		return call;
	}

	private Call openCallOf(Conn c) {
		for (Call call : calls.values())
			if (!"ended".equals(call.state) && (call.caller == c || call.callee == c)) return call;
		return null;
	}

	/** A call as the server sees it; tests read its state, end code, DTMF and media counts. */
	public static final class Call {
		public final String id;
		/** invited, ringing, answered or ended. */
		public volatile String state = "invited";
		/** 200 after CallBye, else the Scode of the CallFail that ended it. */
		public volatile int endCode;
		public final List<String> dtmf = new CopyOnWriteArrayList<>();
		final Conn caller, callee; // null: the server plays that end
		final Relay relay;
		volatile String callerKey = "", callType, codecs, codec;

		Call(String id, Conn caller, Conn callee, Relay relay) {
			this.id = id;
			this.caller = caller;
			this.callee = callee;
			this.relay = relay;
		}

		/** RTP datagrams the relay received / sent on (forwarded or echoed). */
		public int rtpIn() {
			return relay == null ? 0 : relay.in.get();
		}

		public int rtpOut() {
			return relay == null ? 0 : relay.out.get();
		}

		public String codec() {
			return codec;
		}

		void end(int code) {
			if (!"ended".equals(state)) endCode = code;
			state = "ended";
			if (relay != null) relay.socket.close();
		}
	}

	/**
	 * One UDP socket per call. It learns the two parties from the source addresses of the RTP datagrams and forwards
	 * each to the other one; with the server as one end it echoes each datagram to its sender.
	 */
	private static final class Relay implements Runnable {
		final DatagramSocket socket;
		final boolean echo;
		final AtomicInteger in = new AtomicInteger(), out = new AtomicInteger();
		private SocketAddress partyA, partyB;

		Relay(boolean echo) {
			this.echo = echo;
			try {
				socket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			daemon("voice-relay").newThread(this).start();
		}

		int port() {
			return socket.getLocalPort();
		}

		@Override
		public void run() {
			byte[] buf = new byte[65536];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			while (!socket.isClosed()) {
				try {
					p.setLength(buf.length);
					socket.receive(p);
				} catch (IOException e) {
					continue;
				}
				if (p.getLength() < 12 || (buf[0] & 0xC0) != 0x80) continue; // not RTP version 2
				in.incrementAndGet();
				SocketAddress from = p.getSocketAddress(), to;
				if (echo) to = from;
				else {
					if (partyA == null) partyA = from;
					else if (partyB == null && !from.equals(partyA)) partyB = from;
					to = from.equals(partyA) ? partyB : partyA;
				}
				if (to == null) continue;
				try {
					socket.send(new DatagramPacket(buf, p.getLength(), to));
					out.incrementAndGet();
				} catch (IOException e) {
				}
			}
		}
	}

	private final class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		volatile String clientId, devId, devSecret;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				while (true) {
					int n = in.readInt();
					if (n < 0 || n > (1 << 20)) break;
					byte[] b = new byte[n];
					in.readFully(b);
					handle(this, decode(new String(b, StandardCharsets.UTF_8)));
				}
			} catch (IOException e) {
			} finally {
				close();
			}
		}

		synchronized boolean send(Map<String, String> m) {
			try {
				byte[] b = encode(m).getBytes(StandardCharsets.UTF_8);
				out.writeInt(b.length);
				out.write(b);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			conns.remove(this);
			if (clientId != null) online.remove(clientId, this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---------------------------------------------------------------- message text and encodings

	static String encode(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(escape(e.getKey())).append('=').append(escape(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n");
	}

	static Map<String, String> decode(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) m.put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
		}
		return m;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				sb.append(next == 'n' ? '\n' : next);
			} else sb.append(ch);
		}
		return sb.toString();
	}

	private static Map<String, String> msg(String method, String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("Method", method);
		for (int i = 0; i + 1 < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		return m;
	}

	/** The protocol's TestServer: lowercase hex of the UTF-8 bytes. */
	static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** The protocol's TestClient; null when the text is not hex. */
	static String unhex(String s) {
		if (s == null || s.length() % 2 != 0) return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) return null;
			b[i] = (byte) (hi << 4 | lo);
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	private String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	private static JSONObject respCode(int code) throws JSONException {
		return new JSONObject().put("respCode", code);
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return fallback;
		}
	}

	private static ThreadFactory daemon(String name) {
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}

	/** args: [tcpPort [httpPort]] (else -Dvoice.tcpPort / -Dvoice.httpPort, default 2013 / 8080); accounts as id:secret lists. */
	public static void main(String[] args) throws Exception {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("voice.tcpPort", 2013);
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("voice.httpPort", 8080);
		VoiceServer server = new VoiceServer();
		for (String pair : System.getProperty("voice.developers", "").split(","))
			if (pair.contains(":")) server.addDeveloper(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
		for (String pair : System.getProperty("voice.clients", "").split(","))
			if (pair.contains(":")) server.addClient(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
		server.start(tcpPort, httpPort);
		System.out.println("voice server: HTTP " + server.httpUrl() + ", TCP 127.0.0.1:" + server.tcpPort());
		Thread.currentThread().join();
	}
}
