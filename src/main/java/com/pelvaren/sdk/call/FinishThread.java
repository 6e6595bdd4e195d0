package com.pelvaren.sdk.call;

final class FinishThread extends Thread {
    final CallSession call;

    FinishThread(CallSession session) {
        super();
        call = session;
    }

    @Override
    public final void run() {
        // Acts only when endState is 1 or null. cancel() sets it to 1 before starting this
        // thread.
        if (call.endState == null || call.endState.equals(Integer.valueOf(1))) {
            CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
            CallManager.getInstance().releaseIfSingle();
            CallManager.getInstance().finishIfEmpty();
        }
    }
}
