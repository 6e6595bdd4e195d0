/*
 * Schedules wall-clock wake-up alarms that broadcast the action com.pelvaren.sdk.api.action.alarm
 * with an eventCode extra: 1004 for the keepalive (types 1 and 4), 1005 for the timeout (type 2)
 * and 1006 for type 3. The lazily created singleton holds the keepalive and timeout PendingIntents
 * so that cancelByType can withdraw them, and it holds nextAlarmTime, which lets successive type 1
 * calls keep a steady rhythm instead of restarting the interval. scheduleKeepAlive chooses between
 * the keepalive types from SessionManager state, and the keepalive interval depends on
 * WakeLockManager's screenOn flag. Nothing is scheduled until ULSService has an application
 * context.
 */
package com.pelvaren.sdk.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.api.ULSService;

public final class AlarmScheduler
{
    /**
     * Created by getInstance; the static helpers read this field directly, so before the first
     * getInstance call cancelByType does nothing.
     */
    static AlarmScheduler instance = null;
    
    private PendingIntent keepAliveIntent = null;
    private PendingIntent timeoutIntent = null;
    
    /**
     * Wall-clock time in milliseconds of the last keepalive alarm set by type 1 or 4; type 3
     * resets it to 0, and 0 makes the next type 1 call count a full interval from now.
     */
    public long nextAlarmTime = 0;
    
    /**
     * Withdraws the alarm from AlarmManager and also cancels the PendingIntent itself; with no
     * AlarmManager available only the PendingIntent is cancelled, and any exception is swallowed.
     */
    private static void cancelAlarm(final PendingIntent intent)
    {
        if(intent != null)
        {
            AlarmManager alarmManager = getAlarmManager();
            if(alarmManager != null)
            {
                try
                {
                    alarmManager.cancel(intent);
                    intent.cancel();
                }
                catch (Exception e) { }
            }
            else
            {
                try
                {
                    intent.cancel();
                }
                catch (Exception e2) { }
            }
        }
    }
    
    public static synchronized AlarmScheduler getInstance()
    {
        if(instance == null)
            instance = new AlarmScheduler();
        
        return instance;
    }
    
    private static AlarmManager getAlarmManager()
    {
        if(ULSService.getApplicationContext() == null)
            return null;
        else
            return (AlarmManager)ULSService.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }
    
    // планирует следующий keepalive или отменяет его
    public static void scheduleKeepAlive()
    {
        // A stopped or busy session gets no keepalive at all, and any pending one is withdrawn.
        if(SessionManager.isStopped() || SessionManager.isBusy())
        {
            cancelByType(1);
            return;
        }
        
        // When checkFailLimit(false) returns true the keepalive fires after 1 s (type 4) instead
        // of after the normal interval.
        if(SessionManager.checkFailLimit(false))
        {
            scheduleAlarm(4);
        }
        else
        {
            scheduleAlarm(1);
        }
    }
    
    /**
     * Only types 1 (keepalive) and 2 (timeout) are held and so can be cancelled; any other value,
     * including 3, does nothing. The field is cleared so a second cancel is a no-op.
     */
    public static void cancelByType(final int type)
    {
        if(instance != null)
        {
            switch(type)
            {
                case 1:
                    if(instance.keepAliveIntent != null)
                    {
                        cancelAlarm(instance.keepAliveIntent);
                        instance.keepAliveIntent = null;
                    }
                    break;
                case 2:
                    if(instance.timeoutIntent != null)
                    {
                        cancelAlarm(instance.timeoutIntent);
                        instance.timeoutIntent = null;
                    }
                    break;
            }
        }
    }
    
    public static void scheduleAlarm(final int type)
    {      
        // Each type first clears its own predecessor: 1 and 4 cancel the keepalive, 2 the timeout,
        // and 3 resets nextAlarmTime so the following type 1 call starts a fresh interval. This
        // happens even when the alarm below cannot be set.
        switch(type)
        {
            case 1:
                cancelByType(1);
                break;
            case 2:
                cancelByType(2);
                break;
            case 3:
                getInstance().nextAlarmTime = 0;
                break;
            case 4:
                cancelByType(1);
                break;
        }
        
        AlarmManager alarmManager = getAlarmManager();
        if(alarmManager != null)
        {
            Context appCtx = ULSService.getApplicationContext();
            if(appCtx != null)
            {
                try
                {
                    PendingIntent pi = null;
                    long nextSchedule = 0;
                    // FLAG_CANCEL_CURRENT replaces any matching PendingIntent, and the distinct
                    // request codes 1004, 1005 and 1006 keep the three alarm kinds from replacing
                    // each other.
                    Intent alarmIntent = new Intent("com.pelvaren.sdk.api.action.alarm");
                    
                    switch(type)
                    {
                        case 1:
                        case 4:
                            alarmIntent.putExtra("eventCode", 1004);
                            pi = PendingIntent.getBroadcast(appCtx, 1004, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            getInstance().keepAliveIntent = pi;
                            if(type == 4)
                            {
                                // Type 4 fires 1 s out but still records nextAlarmTime, so a
                                // following type 1 call measures its drift from this time.
                                nextSchedule = System.currentTimeMillis() + 1000;
                            }
                            else
                            {
                                long off = 0;
                                
                                // The interval is 30 s while the screen is on, otherwise 45 s.
                                if(WakeLockManager.getInstance().screenOn)
                                    off = 30000;
                                else
                                    off = 45000;
                                
                                if(getInstance().nextAlarmTime == 0)
                                {
                                    nextSchedule = System.currentTimeMillis() + off;
                                }
                                else
                                {
                                    long now = System.currentTimeMillis();
                                    // Example with the screen on (off 30000): an alarm due at T
                                    // and handled at now = T + 5000 gives now + 25000, keeping the
                                    // 30 s rhythm from T. Handled at T + 25000 it would be only
                                    // 5000 away, under the 8000 floor, so it becomes now + 22000
                                    // instead.
                                    if(now - getInstance().nextAlarmTime > 0)
                                    {
                                        nextSchedule = now + off - (now - getInstance().nextAlarmTime);
                                        
                                        if(nextSchedule - now > off)
                                        {
                                            nextSchedule = System.currentTimeMillis() + off;
                                        }
                                        
                                        if(nextSchedule - now < 8000)
                                        {
                                            nextSchedule = System.currentTimeMillis() + off - 8000;
                                        }
                                    }
                                    else
                                    {
                                        // When now has not yet reached the recorded time, the
                                        // keepalive cancelled at the start is re-armed for the
                                        // same moment, so the interval does not restart.
                                        nextSchedule = getInstance().nextAlarmTime;
                                    }
                                }
                            }
                            getInstance().nextAlarmTime = nextSchedule;
                            break;
                        case 2:
                            // The timeout fires 120 s after each call; a repeated call pushes it
                            // back because the old one was cancelled first.
                            nextSchedule = System.currentTimeMillis() + 120000;
                            alarmIntent.putExtra("eventCode", 1005);
                            pi = PendingIntent.getBroadcast(appCtx, 1005, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            getInstance().timeoutIntent = pi;
                            break;
                        // Type 3's PendingIntent is not kept in the singleton, so cancelByType
                        // cannot withdraw it; it fires 8 s out.
                        case 3:
                            alarmIntent.putExtra("eventCode", 1006);
                            pi = PendingIntent.getBroadcast(appCtx, 1006, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            nextSchedule = System.currentTimeMillis() + 8000;
                            break;
                    }
                    
                    // An unknown type leaves nextSchedule at 0 and pi null, so nothing is set.
                    // RTC_WAKEUP wakes the device at that wall-clock time, and exceptions from
                    // scheduling are swallowed.
                    if(nextSchedule > 0)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextSchedule, pi);
                    }
                }
                catch (Exception e) 
                { 
                }
            }
        }
    }
}
