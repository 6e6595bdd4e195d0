/*
 * Thread whose run only sets the public finished flag to true.
 */
package com.pelvaren.sdk.util;

public class WorkerThread extends Thread {
	public boolean finished = false;

	@Override
	public void run() {
		finished = true;
	}
	
	
}
