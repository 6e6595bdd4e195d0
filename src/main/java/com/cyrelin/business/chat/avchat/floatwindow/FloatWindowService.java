/*
 * Started service that counts call seconds and broadcasts them once a second. Each onStartCommand
 * cancels any running timer and schedules a FloatWindowTask at a fixed 1000 ms rate with no
 * initial delay. Each tick increments count and broadcasts a phone_time intent with the formatted
 * time and the raw count. A BROADCAST_STOP_B_TIMER broadcast, caught by the receiver registered in
 * onCreate, cancels the timer, and onDestroy cancels it and unregisters that receiver.
 */
package com.cyrelin.business.chat.avchat.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    private String TAG = FloatWindowService.class.getSimpleName();
    public static final String timeIntentFilter = "phone_time";
    public static final String BROADCAST_STOP_B_TIMER = "BROADCAST_STOP_B_TIMER";//结束b的定时
    public static final String phoneTime_string_Key = "phoneTime_string";
    public static final String PhoneTime_int_key = "phoneTime_int";
    public static final String FlowerConsumeTime_KEY = "send_flower_consume_time";
    public static final String RemainingTime_KEY = "remain_time";
    public static final String EndTalkIntentFilter = "endTalk";

    private int count = 0;
    private long mRemainingTime;

    private Context mContext;

    /**
     * Static, so one timer is shared by every instance in the process; startTimer cancels the old
     * one before replacing it, which keeps a single tick source running.
     */
    private static Timer mTimer;

    public void startTimer() {

        if (mTimer != null) {
            mTimer.cancel();
        }

        // A cancelled Timer cannot schedule again, so a new one is made on each start; count is
        // not reset, so a restart continues from the last value.
        mTimer = new Timer();

        mTimer.scheduleAtFixedRate(new FloatWindowTask(), 0, 1000);
    }

    /**
     * 接收并赋值给mRemainingTime发起请求服务器接口，响应一次更新一次
     */
    private BroadcastReceiver remainTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            mRemainingTime = bundle.getLong(RemainingTime_KEY);
        }
    };

    private BroadcastReceiver flowerConsumeTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            mRemainingTime = mRemainingTime - bundle.getLong(FlowerConsumeTime_KEY);
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(BROADCAST_STOP_B_TIMER, action)) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }
        }
    };

    /**
     * Assumes startTimer has already created mTimer.
     */
    public void stopTimer() {
        mTimer.cancel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_STOP_B_TIMER);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {

        stopTimer();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startTimer();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private class FloatWindowTask extends TimerTask {
        @Override
        public void run() {
            int hour = 0;
            int minute = 0;
            int second = 0;
            count++;
            String currentTime = "";
            // Below an hour the time is mm:ss, e.g. count 75 gives 01:15. From 3600 on it is
            // hh:mm:ss, e.g. 3725 gives hour 1, minute (3725-3600)/60 = 2, second 5, so 01:02:05.
            if (count < 3600) {
                currentTime = String.format("%02d:%02d", count / 60, count % 60);
            } else {
                hour = count / 3600;
                minute = (count - 3600 * hour) / 60;
                second = (count - 3600 * hour) % 60;
                currentTime = String.format("%02d:%02d:%02d", hour, minute, second);
            }
            Intent intent = new Intent(timeIntentFilter);
            intent.putExtra(phoneTime_string_Key, currentTime);//通话时间字符串
            intent.putExtra(PhoneTime_int_key, count);//通话时间数
            sendBroadcast(intent);
        }
    }
}
