/*
 * Writes fixed debug messages chosen by a numeric event code through LogUtil2.logIfEnabled at the
 * given level. Codes 2, 4, 5, 6, 7 and 16 append params[0] to their text, and code 10 logs
 * params[0] alone, so these need at least one parameter and code 10 also needs it non-null. Codes
 * with no case, such as 11, log nothing.
 */
package com.pelvaren.sdk.device;

import com.pelvaren.sdk.util.LogUtil2;

public final class DebugLog
{
    public static void logEvent(final int level, final int eventCode, Object ... params)
    {
        switch(eventCode)
        {
            case 1:
                LogUtil2.logIfEnabled(level, "sdk network change try conntent in");
                break;
            case 2:
                // String concatenation turns a null params[0] into "null", unlike code 10, which
                // calls toString on it.
                LogUtil2.logIfEnabled(level, "addReceverPacketToQueue:" + params[0]);
                break;
            case 3:
                LogUtil2.logIfEnabled(level, "client keepalive try connent");
                break;
            case 4:
                LogUtil2.logIfEnabled(level, "put packet to send list error seq:" + params[0]);
                break;
            case 5:
                LogUtil2.logIfEnabled(level, "put packet to send list success seq:" + params[0]);
                break;
            case 6:
                LogUtil2.logIfEnabled(level, "put packet to recever list success seq:" + params[0]);
                break;
            case 7:
                LogUtil2.logIfEnabled(level, "send success seq:" + params[0]);
                break;
            case 8:
                LogUtil2.logIfEnabled(level, "send message error replay connection");
                break;
            case 9:
                LogUtil2.logIfEnabled(level, "startCallEngine");
                break;                
            case 10:
                LogUtil2.logIfEnabled(level, params[0].toString());
                break;                                
            case 12:
                LogUtil2.logIfEnabled(level, "come on Alarm_keepAlive");
                break;   
            case 13:
                LogUtil2.logIfEnabled(level, "sdk network change try conntent net error");
                break; 
            case 14:	
               LogUtil2.logIfEnabled(level, "sdk network change try conntent start");
               break; 
            case 15:
                LogUtil2.logIfEnabled(level, "RtpReceiver :timeout!");
                break;   
            case 16:
                LogUtil2.logIfEnabled(level, "RtpReceiver :" + params[0]);
                break;                 
        }
    }
}
