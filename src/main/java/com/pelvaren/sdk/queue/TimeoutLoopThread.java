/*
 * Repeatedly polls the writer's timeouts, then waits on its check lock for a notify, looping while
 * the sender thread's finished flag is set.
 */
package com.pelvaren.sdk.queue;

import com.pelvaren.sdk.util.WorkerThread;

final class TimeoutLoopThread extends WorkerThread {

	final SocketWriter manager;

	TimeoutLoopThread(SocketWriter manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		super.run();
		
		while (manager.senderThread.finished) {
			SocketWriter.pollTimeouts(manager);
			
			if (manager.senderThread.finished) {
				synchronized (manager.checkLock) {
					try {
						// Exceptions, including interruption, are ignored, and the loop then
						// rechecks the flag.
						manager.checkLock.wait();
					} catch (Exception e) {}
				}
			}
		}
	}
}
