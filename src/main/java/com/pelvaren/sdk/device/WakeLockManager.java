/*
 * Holds a partial wake lock and the screenOn flag that AlarmScheduler reads to pick its keepalive
 * interval. setHeld acquires or releases the lock, tracked by wakeLockState: 0 never acquired, 1
 * held, 2 released.
 */
package com.pelvaren.sdk.device;

import android.app.PendingIntent;
import android.content.Context;
import android.os.PowerManager;

import com.pelvaren.sdk.api.ULSService;

public final class WakeLockManager
{
    static WakeLockManager instance = null;
    
    public boolean screenOn = true;
   
    private PowerManager.WakeLock wakeLock = null;
    
    public Boolean wakeLockHeld = false;
    private int wakeLockState = 0;
    
    public PendingIntent pendingIntent = null;
 
    public static synchronized WakeLockManager getInstance()
    {
        if(instance == null)
            instance = new WakeLockManager();
        
        return instance;
    }
    
    public final void setHeld(final boolean held)
    {        
        Context context = ULSService.getApplicationContext();
        if(context != null)
        {        
            // A new lock tagged with the package name is created only while the state is not 1, so
            // repeated true calls leave one lock held. Without an application context nothing
            // happens.
            if(held && wakeLockState != 1)
            {
                PowerManager powerManager = (PowerManager)ULSService.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
                wakeLock.acquire();
                wakeLockState = 1;
                
                wakeLockHeld = held;               
            }
            else if(!held && wakeLockState == 1)
            {               
                if(wakeLock != null)
                {
                    wakeLock.release();
                    wakeLockState = 2;
                    wakeLock = null;
                }
                
                wakeLockHeld = false;
            }
        }
    }    
}
