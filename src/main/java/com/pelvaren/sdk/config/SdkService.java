package com.pelvaren.sdk.config;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.IDataSwitch;
import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.NetworkUtils;
import com.pelvaren.sdk.queue.DataPacket;

import java.util.ArrayList;

public class SdkService extends Service {

    public static short m_initStatus = 0;

    public static short m_connectStatus = 0;

    public static Context m_context = null;

    /**
     * Holds a Boolean flag. It is set to true when a stop or uninit starts, and further requests
     * are ignored while it stays true.
     */
    static Object disconnectLock = false;

    /**
     * Set to 2 when uninit begins.
     */
    public static int m_serverInit = 0;

    Object connectLock = false;
    Object initLock = false;
    Object reconnectPending = false;
    Handler handler = new ServiceHandler(this);
    IDataSwitch dataSwitch = new DataSwitch(this);
    BroadcastReceiver eventReceiver = new EventReceiver(this);

    /**
     * Sets m_connectStatus (1 connected, 0 not) before notifying every connection listener. The
     * reason is only passed on failure.
     */
    public static void connectNofication(boolean connected, ULSReason reason) {
        ArrayList<ConnectionListener> listener = ULSService.getConnectionListener();
        if (connected) {
            m_connectStatus = 1;
        } else {
            m_connectStatus = 0;
        }
        for (ConnectionListener connectionListener : listener) {
            if (connected) {
                connectionListener.onConnectionSuccessfull();
            } else {
                connectionListener.onConnectionFailed(reason);
            }
        }
    }

    /**
     * Ignored before init or while a stop or uninit is running. The work runs on a new StopThread.
     */
    public static void disConnectSdkWork() {
        synchronized (disconnectLock) {
            if ((Boolean) disconnectLock) {
                return;
            }
            if (m_initStatus == 0) {
                return;
            }
            disconnectLock = true;
        }
        new StopThread().start();
    }

    public static void initNofication(boolean success, ULSReason reason) {
        ArrayList<InitListener> listener = ULSService.getInitListener();
        for (InitListener initListener : listener) {
            if (success) {
                initListener.onInitSuccessfull();
            } else {
                initListener.onInitFailed(reason);
            }
        }
    }

    /**
     * Notifies init listeners, then clears all three listener lists, so later events reach no one.
     */
    public static void unInitNofication() {
        ArrayList<InitListener> listener = ULSService.getInitListener();
        for (InitListener initListener : listener) {
            initListener.onUnInitSuccessfull();
        }
        ULSService.getConnectionListener().clear();
        ULSService.getMessageListener().clear();
        listener.clear();
    }

    /**
     * Same guard as disConnectSdkWork(). m_serverInit becomes 2 before UnInitThread starts.
     */
    public static void uninitSdkWork() {
        synchronized (disconnectLock) {
            if ((Boolean) disconnectLock) {
                return;
            }
            if (m_initStatus == 0) {
                return;
            }
            disconnectLock = true;
        }
        m_serverInit = 2;
        new UnInitThread().start();
    }

    /**
     * Allows one connect attempt at a time. With force, or when the cached state for the developer
     * secret is false, it connects on a new thread. Otherwise it only posts a login (message 2)
     * and frees the lock at once.
     */
    final void reconnect(boolean force) {
        synchronized (connectLock) {
            if ((Boolean) connectLock)
                return;
            connectLock = true;
        }
        if (force || !CacheStore.getState(SessionManager.getDeveloperSecret())) {
            new ConnectThread(this).start();
        } else {
            handler.sendEmptyMessage(2);
            connectLock = false;
        }
    }

    /**
     * Does nothing when already initialised or while an init is underway. No network reports 710
     * and a failed setup reports 706. When InitThread is started, initLock is left set here.
     */
    protected final synchronized void doInit() {
        // An uninit still running (e.g. of the account just switched away from) would tear down
        // what this init sets up: it ends first.
        while ((Boolean) disconnectLock)
            SystemClock.sleep(20);
        synchronized (initLock) {
            if (m_initStatus == 1)
                return;
            if ((Boolean) initLock)
                return;
            initLock = true;
        }
        NetworkUtils.refreshNetworkType();
        if (NetworkUtils.networkType == 0) {
            m_initStatus = 0;
            initNofication(false, new ULSReason(StateCode.NETWORK_ERROR));
            initLock = false;
        } else {
            if (OrderTrans.setup(this, dataSwitch, DataPacket.class)) {
                if (!CacheStore.getState(SessionManager.getDeveloperSecret())) {
                    new InitThread(this).start();
                    return;
                } else {
                    m_initStatus = 1;
                    initNofication(true, null);
                    AlarmScheduler.scheduleAlarm(2);
                }
            } else {
                m_initStatus = 0;
                initNofication(false, new ULSReason(StateCode.INIT_ERROR));
            }
            initLock = false;
        }
    }


    /**
     * Android 13 and later need an export flag, and this receiver is registered as not exported.
     * Registration failures are ignored.
     */
    protected final void registerEvents() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(eventReceiver, EventIntents.createFilter(),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(eventReceiver, EventIntents.createFilter());
            }
        } catch (Exception e) {
        }
    }

    protected final void unregisterEvents() {
        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Not bindable.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
