/*
 * Drains a SocketWriter's send queue on a worker thread; each packet taken is written, and the
 * write result decides what follows. On -1 the connection is dropped, pending packets are flushed
 * and the disconnect is handled. On 0 the packet result is reported, and otherwise the packet is
 * either parked for a reply or finished. An empty queue makes the loop wait on sendLock, so
 * producers must notify that lock.
 */
package com.pelvaren.sdk.queue;

import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.util.WorkerThread;

final class SendLoopThread extends WorkerThread {
	
	final SocketWriter manager;

	SendLoopThread(SocketWriter manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		super.run();
		
		// Runs only while timeoutThread.finished holds; after the inner loop exits, the thread
		// waits on sendLock again.
		while (manager.timeoutThread.finished) {
			try {
				final SocketWriter sm = manager;

				while (sm.running && sm.timeoutThread.finished) {
					
					final DataPacket packet = sm.takeNextPacket();
					
					if (packet != null) {
						final int ret = sm.writePacket(packet);						

						if (ret == -1) {
							//发送错误，通知用户端断开
							packet.toString();
							DebugLog.logEvent(5, 8, null);
							ConnectionManager.getInstance().disconnect(true, 0);

							//清空发送队列
							sm.flushPending(true, 2);

							//通知UI端
							ConnectionManager.getInstance().handleDisconnect(false);

						} else if (ret == 0) {
							SocketWriter.notifyPacketResult(packet, true, 3);
							
						} else {

							// Packets with retryAt set go into waitQueue keyed by requestId, and
							// checkLock is notified so its waiter sees them.
							if (packet.retryAt != 0) {
								//加入等待队列
								packet.sent = true;
								packet.status = 1;
								packet.sendTime = System.currentTimeMillis();
								
								DebugLog.logEvent(5, 2, packet.requestId);
								
								synchronized (sm.waitQueue) {
									sm.waitQueue.put(Long.valueOf(packet.requestId), packet);
								}
								
								synchronized (sm.checkLock){
									sm.checkLock.notify();
								}
								
								SocketWriter.reportPacketEvent(packet.requestId, false);

							} else {
								// Type 3 packets finish here by resetting and rescheduling the
								// alarm and releasing the wake lock.
								switch(packet.type){
								case 3:
									SessionManager.onRefreshReply(200);
									
									AlarmScheduler alarm = AlarmScheduler.getInstance();
									alarm.nextAlarmTime = 0;
									AlarmScheduler.scheduleAlarm(1);
									WakeLockManager.getInstance().setHeld(false);
									break;
								default:
									break;
								}
							}
							
						}
					}

					if (sm.running && packet == null) {
						synchronized (sm.sendLock) {
							sm.sendLock.wait();
						}
					}
				}

			} catch (Exception e) {}
			
			if (manager.timeoutThread.finished) {
				synchronized (manager.sendLock) {
					try {
						manager.sendLock.wait();
					} catch (Exception e) {}
				}
			}
		}
	}
}
