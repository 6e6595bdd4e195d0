package com.pelvaren.sdk.queue;

import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * One TCP link to the signalling server: the send queue (SendLoopThread), the requests waiting for
 * a reply and their time-outs (TimeoutLoopThread), and a reader thread for the frames that come in.
 * Each frame is a 4-byte big-endian length, then that many bytes of UTF-8 text.
 * Packet status: 1 waiting for a reply, 2 dropped, 3 done, 4 timed out.
 * A request joins the wait queue when queued, so a quick reply always finds it; SendLoopThread puts
 * it there again after writing, so a request already settled (recvTime set) is dropped quietly.
 */
final class SocketWriter {

	/** Time (ms) a request may wait for its reply. */
	static int replyTimeout = 25000;

	final Socket socket;
	final DataOutputStream out;
	final DataInputStream in;
	final SendLoopThread senderThread = new SendLoopThread(this);
	final TimeoutLoopThread timeoutThread = new TimeoutLoopThread(this);
	final Thread readerThread;
	volatile boolean running = true;
	final Object checkLock = new Object();
	final Object sendLock = new Object();
	final LinkedList<DataPacket> sendQueue = new LinkedList<DataPacket>();
	final LinkedHashMap<Long, DataPacket> waitQueue = new LinkedHashMap<Long, DataPacket>();

	SocketWriter(Socket socket) throws IOException {
		this.socket = socket;
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		readerThread = new Thread("ULinkReader") {
			@Override
			public void run() {
				readFrames();
			}
		};
	}

	/** Each loop thread runs while the other one has started, so both are marked started first. */
	void start() {
		senderThread.finished = true;
		timeoutThread.finished = true;
		timeoutThread.start();
		senderThread.start();
		readerThread.start();
	}

	void stop() {
		running = false;
		senderThread.finished = false;
		timeoutThread.finished = false;
		try {
			socket.close();
		} catch (IOException e) {}
		synchronized (sendLock) {
			sendLock.notifyAll();
		}
		synchronized (checkLock) {
			checkLock.notifyAll();
		}
	}

	/** Only requests that the server answers wait: Login, CallInvite, CallRing, CallResponse. */
	static boolean awaitsReply(int type) {
		return type == 1 || type == 7 || type == 9 || type == 11;
	}

	void enqueue(DataPacket packet) {
		if (packet.retryAt != 0) {
			synchronized (waitQueue) {
				waitQueue.put(Long.valueOf(packet.requestId), packet);
			}
		}
		synchronized (sendLock) {
			sendQueue.add(packet);
			sendLock.notifyAll();
		}
	}

	/**
	 * Takes the next packet to write, waiting while the queue is empty; null once stopped. The
	 * wait is here, under the lock that enqueue notifies, so no packet is missed.
	 */
	DataPacket takeNextPacket() {
		synchronized (sendLock) {
			while (running && sendQueue.isEmpty()) {
				try {
					sendLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return sendQueue.poll();
		}
	}

	/** Writes one frame: bytes written, 0 if nothing was written, -1 on an error of a live link. */
	int writePacket(DataPacket packet) {
		if (packet.comm == null || packet.comm.length == 0)
			return 0;
		try {
			out.writeInt(packet.comm.length);
			out.write(packet.comm);
			out.flush();
			return packet.comm.length + 4;
		} catch (IOException e) {
			return running ? -1 : 0;
		}
	}

	/** Drops the packets still to be sent and, with all, the ones waiting for a reply. */
	void flushPending(boolean all, int status) {
		synchronized (sendLock) {
			for (DataPacket packet : sendQueue)
				packet.status = (short) status;
			sendQueue.clear();
		}
		if (all) {
			synchronized (waitQueue) {
				for (DataPacket packet : waitQueue.values())
					packet.status = (short) status;
				waitQueue.clear();
			}
		}
	}

	/** Removes the waiting requests of the given types, or the first one sent as method. */
	DataPacket removeWaiting(int[] types, String method) {
		DataPacket found = null;
		synchronized (waitQueue) {
			for (Iterator<DataPacket> it = waitQueue.values().iterator(); it.hasNext();) {
				DataPacket packet = it.next();
				if (packet.recvTime != 0) {
					it.remove();
					continue;
				}
				boolean match = method != null ? method.equals(packet.remark) : false;
				for (int i = 0; types != null && i < types.length; i++)
					match |= packet.type == types[i];
				if (match) {
					it.remove();
					notifyPacketResult(packet, true, 3);
					found = packet;
					if (method != null)
						break;
				}
			}
		}
		return found;
	}

	/**
	 * Runs until the link stops: drops the requests whose reply is overdue and waits until the
	 * next deadline or a new waiting request.
	 */
	static void pollTimeouts(SocketWriter w) {
		while (w.senderThread.finished) {
			ArrayList<DataPacket> expired = new ArrayList<DataPacket>();
			synchronized (w.checkLock) {
				long next = 0;
				long now = System.currentTimeMillis();
				synchronized (w.waitQueue) {
					for (Iterator<DataPacket> it = w.waitQueue.values().iterator(); it.hasNext();) {
						DataPacket packet = it.next();
						if (packet.recvTime != 0) {
							it.remove();
						} else if (packet.retryAt <= now) {
							it.remove();
							expired.add(packet);
						} else if (next == 0 || packet.retryAt - now < next) {
							next = packet.retryAt - now;
						}
					}
				}
				if (expired.isEmpty() && w.senderThread.finished) {
					try {
						w.checkLock.wait(next);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			for (DataPacket packet : expired)
				notifyPacketResult(packet, false, 4);
		}
	}

	/**
	 * Sets the packet's status. A Login without reply fails as a Login reply with Scode 504 would
	 * (see ServerMessageDispatcher), and a CallInvite without reply ends the call with 504.
	 */
	static void notifyPacketResult(DataPacket packet, boolean success, int status) {
		packet.status = (short) status;
		packet.recvTime = System.currentTimeMillis();
		if (success)
			return;
		if (packet.type == 1) {
			if (SessionManager.isRefreshing())
				SessionManager.onRefreshReply(504);
			else
				SessionManager.onLoginReply(504);
		} else if (packet.type == 7) {
			CallManager.getInstance().endCurrentCall(504);
		}
	}

	/** Logs a request put in the wait queue (false) or answered (true). */
	static void reportPacketEvent(long requestId, boolean answered) {
		DebugLog.logEvent(5, answered ? 7 : 6, requestId);
	}

	/**
	 * Reads frames until the link ends. A frame whose Method is that of a waiting request is its
	 * reply; every frame's text goes to the native layer, which hands the message to the SDK.
	 */
	void readFrames() {
		try {
			while (running) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				String text = new String(frame, "UTF-8");
				DataPacket request = removeWaiting(null, methodOf(text));
				if (request != null)
					reportPacketEvent(request.requestId, true);
				OrderTrans.getInstance().sendOrder(text);
			}
		} catch (IOException e) {
			// Closed by the server or broken: as a write error in SendLoopThread.
			if (running) {
				ConnectionManager.getInstance().disconnect(true, 0);
				flushPending(true, 2);
				ConnectionManager.getInstance().handleDisconnect(false);
			}
		}
	}

	/** The value of the message's Method line ("key=value" lines), or null. */
	static String methodOf(String text) {
		for (String line : text.split("\n")) {
			if (line.startsWith("Method="))
				return line.substring(7);
		}
		return null;
	}
}
