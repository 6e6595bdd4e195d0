/*
 * Controls the platform audio state around a call. startCall records the direction, raises the
 * voice-call stream to its maximum, captures the ring and call volume limits and sets the mode
 * (in-call for outgoing, ringtone for incoming). setSpeakerOn and adjustVolume then act on that
 * captured state, with adjustVolume choosing its stream from CallManager.callState, and
 * restoreAudio undoes routing and mode once per startCall, guarded by the pending flag. Routing
 * steps branch on useLegacyAudio: the legacy path uses setMode(IN_CALL) and setSpeakerphoneOn, the
 * other keeps MODE_NORMAL and calls AudioSystem.setForceUse by reflection. The constructor fixes
 * that choice from the device description and native PlatformCode checks.
 */
package com.pelvaren.sdk.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.natives.PlatformCode;

import java.lang.reflect.Method;

/**
 * Singleton that drives audio mode, speaker routing and the call and ring volumes of a call.
 */
public final class AudioRouter
{
    private static AudioRouter instance = null;
    
    /**
     * Once true it stays true for the process and sends all routing down the legacy path.
     */
    public static boolean forceLegacyAudio = false;
    
    AudioManager audioManager = null;
    
    public boolean speakerOn = false;
    
    /**
     * Captured by startCall: the maxima come from getStreamMaxVolume, ringVolume from the current
     * ring level, and callVolume starts at the voice-call maximum; adjustVolume keeps ringVolume
     * and callVolume between 0 and their maxima.
     */
    int maxRingVolume = 0;
    int ringVolume = 0;
    
    int maxCallVolume = 0;
    int callVolume = 0;
 
    /**
     * Set by startCall and read there to choose between the in-call and ringtone modes.
     */
    boolean outgoingCall = false;
    
    /**
     * Boolean flag held as an Object so restoreAudio can synchronize on it; startCall sets it true
     * and restoreAudio clears it, making restoreAudio act once per call.
     */
    Object pending = false;
    
    /**
     * forceLegacyAudio is only ever set to true, never back. Once set, useLegacyAudio returns true for
     * every instance in the process.
     */
    private AudioRouter()
    {
        ensureAudioManager();
        // The lowercased description from DeviceInfo (manufacturer, product, model, board and ID)
        // is what the native device checks compare against.
        String buildInfo = DeviceInfo.buildDeviceInfo(false).toString().toLowerCase();
        if(!TextUtils.isEmpty(buildInfo))
        {
            // Legacy audio is forced when isSpecialDevice matches or, failing that, when
            // PlatformCode.AudioServer returns 1.
            if(AudioRouter.isSpecialDevice(buildInfo))
            {
                AudioRouter.forceLegacyAudio = true;
            }
            else
            {
                if(PlatformCode.AudioServer(buildInfo) == 1)
                {
                    AudioRouter.forceLegacyAudio = true;
                }
            }
        }
    }
    
    /**
     * Fetches AudioManager lazily from ULSService's context; a missing context raises an exception
     * that is swallowed, leaving the result false so callers skip all audio work.
     */
    private Boolean ensureAudioManager()
    {
        try
        {
            if(audioManager == null)
            {                
                audioManager = (AudioManager)ULSService.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
        }
        catch(Exception e) { }
            
        if(audioManager == null)
            return false;
            
        return true;
    }
    
    /**
     * Defaults to MIC; VOICE_COMMUNICATION, which exists only from Honeycomb on, is chosen there
     * when PlatformCode.CheckRecordType returns 1 for the lowercased model. Any exception keeps
     * MIC.
     */
    public static int getRecordStream()
    {
        int retval = AudioSource.MIC;
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {                    
                if(1 == PlatformCode.CheckRecordType(Build.MODEL.toLowerCase()))
                    retval = AudioSource.VOICE_COMMUNICATION;                        
            }   
        }
        catch(Exception e) { }
        return retval;
    }
    
    /**
     * Plays on STREAM_MUSIC only when PlatformCode.CheckVoicePlayStreamType returns 1 for the
     * lowercased model; otherwise, and on any exception, on STREAM_VOICE_CALL.
     */
    public static int getPlayStream()
    {
        try
        {
            if(1 == PlatformCode.CheckVoicePlayStreamType(Build.MODEL.toLowerCase()))
                return AudioManager.STREAM_MUSIC;
        }
        catch(Exception e) { }
        
        return AudioManager.STREAM_VOICE_CALL;
    }    
    
    /**
     * The legacy path runs before Eclair or when forceLegacyAudio is set. It uses setMode(IN_CALL) and
     * setSpeakerphoneOn instead of AudioSystem.setForceUse.
     */
    private static boolean useLegacyAudio()
    {
        if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR || AudioRouter.forceLegacyAudio)
            return true;
        else
            return false;
    }
    
    public static synchronized AudioRouter getInstance()
    {
        if(instance == null)  
            instance = new AudioRouter();
        
        return instance;
    }
   
    @SuppressWarnings("deprecation")
    private void setAudioMode(final int mode)
    {
        boolean skipRingtoneMode = false;
        
        // 确保 AudioManager 存在
        if(this.ensureAudioManager())
        {
            // 设置为 NORMAL
            audioManager.setMode(AudioManager.MODE_NORMAL);
            
            // 对不同版本进行不同的兼容，若为 IN_CALL 模式
            if(mode == AudioManager.MODE_IN_CALL)
            {
                if(this.ensureAudioManager())
                {
                    // Legacy enters MODE_IN_CALL and turns the speakerphone off; the other path
                    // stays in MODE_NORMAL and passes 0 through applyForceUse(false). Both raise
                    // the voice-call stream to its maximum.
                    if(useLegacyAudio())
                    {
                        audioManager.setMode(AudioManager.MODE_IN_CALL); 
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),  0);
                        audioManager.setSpeakerphoneOn(false);
                    }
                    else
                    {                       
                        audioManager.setMode(AudioManager.MODE_NORMAL); 
                        
                        applyForceUse(false);
                        
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                    }
                }
            }
            // 若为 RINGTONE 模式
            else if(mode == AudioManager.MODE_RINGTONE)
            {
                if(this.ensureAudioManager())
                {
                    // MI 2 不切换到 RINGTONE 模式
                    if(android.os.Build.MODEL.equalsIgnoreCase("MI 2"))
                    {
                        skipRingtoneMode = true;
                    }

                    if(!skipRingtoneMode)
                    {
                        audioManager.setMode(AudioManager.MODE_RINGTONE);
                    }
                }
            }
            else
            {
                // Any other mode, such as MODE_NORMAL, is set directly after the reset above.
                audioManager.setMode(mode);
            }
        }    
    }
    
    /**
     * Calls android.media.AudioSystem.setForceUse(int, int) through reflection with a first
     * argument of 0 and a second of 1 when speaker is true, 0 otherwise. A failure to find the
     * class or method, or to invoke it, is swallowed; the returned Method is null when the lookup
     * failed, and the callers shown ignore it.
     */
    private static Method applyForceUse(final boolean speaker)
    {
        Method setForceUse = null;
        
        final int AUDIO_STREAM_VOICE_CALL = 0;
        
        Class<?> audioSystem = null;
       
        try
        {
            audioSystem = Class.forName("android.media.AudioSystem");
        }
        catch(ClassNotFoundException e) { }
        
        if(audioSystem != null)
        {           
            try
            {
                  setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
            }
            catch(Exception e) { }

            if(setForceUse != null)
            {
                try
                {
                    setForceUse.invoke(null, AUDIO_STREAM_VOICE_CALL, speaker ? 1 : 0);
                }
                catch(Exception e) { }
            }
        }
        
        return setForceUse;
    }
    
    /**
     * True only when PlatformCode.SpecialDevices(0, buildInfo) returns 1, Build.ID is not a
     * substring of any of the four listed strings and Build.HOST does not start with "cm-build";
     * any exception yields false.
     */
    private static boolean isSpecialDevice(final String buildInfo)
    {
        try
        {
            if(PlatformCode.SpecialDevices(0, buildInfo) == 1)
            {
                if(!"MIUI".contains(Build.ID) && !"Cyanogen".contains(Build.ID) && !"CyanogenMod".contains(Build.ID) && !"GRJ22".contains(Build.ID) && !Build.HOST.startsWith("cm-build"))
                    return true;
            }
        }
        catch(Exception e) { }
        
        return false;
    }
  
    public final void restoreAudio()
    {        
        // Only the first call after startCall proceeds; the flag is cleared under the lock, so a
        // repeated or concurrent call returns at once.
        synchronized(pending)
        {
            if(!(Boolean)pending)
                return;
            
            pending = false;
        }
        
        speakerOn = false;
        
        // 确保 AudioManager 是否存在
        if(this.ensureAudioManager())
        {
            // 对不同的版本进行不同的兼容模式
            if(!useLegacyAudio())
            {
                // do/while(false) lets break skip the rest when AudioSystem is missing; the block
                // performs the same reflective call as applyForceUse(false), passing 0 for both
                // arguments.
                do
                { 
                    Method setForceUse = null;
                    
                    final int AUDIO_STREAM_VOICE_CALL = 0;

                    Class<?> audioSystem = null;
                   
                    try
                    {
                        audioSystem = Class.forName("android.media.AudioSystem");
                    }
                    catch(Exception e) { }
                    
                    if(audioSystem == null)
                        break;
                    
                    try
                    {
                          setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
                    }
                    catch(Exception e) { }

                    if(setForceUse != null)
                    {
                        try
                        {
                            setForceUse.invoke(null, AUDIO_STREAM_VOICE_CALL, 0);
                        }
                        catch(Exception e) { }
                    }
                }
                while(false);
            }
    
            // Mode goes back to MODE_NORMAL on both paths.
            if(audioManager != null)
            {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }
    
    /**
     * No-op when the state is unchanged. The voice-call volume is rewritten only when the
     * speakerphone state actually differs from the request. In callState 3 callVolume is used,
     * otherwise maxRingVolume.
     */
    public final void setSpeakerOn(final boolean on)
    {  
        // speakerOn is updated before the try, so if the platform calls throw it still reports the
        // requested state.
        if(on != speakerOn)
        {
            speakerOn = on;
         
            try
            {
                if(this.ensureAudioManager())
                {
                    if(!useLegacyAudio())
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    
                    if(on)
                    {
                        if(!audioManager.isSpeakerphoneOn())
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
                                    CallManager.callState != 3 ? maxRingVolume : callVolume, 0);
                    }
                    else
                    {
                        if(audioManager.isSpeakerphoneOn())
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
                                    CallManager.callState != 3 ? maxRingVolume : callVolume, 0);
                    }
                    
                    // Routing goes through applyForceUse(on) on the modern path and through
                    // setSpeakerphoneOn on the legacy path.
                    if(!useLegacyAudio())
                        applyForceUse(on);
                    else
                        audioManager.setSpeakerphoneOn(on);
                }
            }
            catch(Exception e) { }
        }
    }
    
    public final void startCall(final boolean outgoing)
    {
        // Any speaker state from an earlier call is dropped; restoreAudio later depends on
        // pending, which is set at the end only when an AudioManager exists.
        outgoingCall = outgoing;
        speakerOn = false;       
        
        // 确保 AudioManager 是否存在
        if(ensureAudioManager())
        {
            if(this.ensureAudioManager())
            {
                // The voice-call stream starts at its maximum and callVolume mirrors it, while
                // ringVolume keeps the user's current ring level; these are the starting points
                // for adjustVolume.
                maxCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                callVolume = maxCallVolume;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolume, 0);

                maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
            }
            
            // Outgoing calls get the in-call setup and incoming ones ringtone mode; setAudioMode
            // resets to MODE_NORMAL again before applying either.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            
            // 设置音频模式
            if(outgoingCall)
            {
                setAudioMode(AudioManager.MODE_IN_CALL);
            }
            else
            {
                setAudioMode(AudioManager.MODE_RINGTONE);
            }
            
            pending = true;
        }
    }
       
    
    /**
     * Handles volume keys only while CallManager.callState is 2 or 3: in state 3 it steps
     * callVolume, otherwise ringVolume, and shows the system volume UI. Returns true when the key
     * was consumed, false for other keys or states.
     */
    public final Boolean adjustVolume(final int keyCode)
    {
        // 若当前呼叫状态不为 2 或 3，或者 AudioManager 不存在，返回false
        if(!(CallManager.callState == 2 || CallManager.callState == 3) || !this.ensureAudioManager())
        {
            return false;
        }
        
        // 若按下音量减键
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if(CallManager.callState != 3)
            {
                // 设置减少铃声音量，最小0，并且 调整铃声音量
                ringVolume = ringVolume - 1 < 0 ? 0 : ringVolume - 1;
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_SHOW_UI);
            }
            else
            {
                // 设置减少通话音量，最小0，并且调整通话音量
                callVolume = callVolume - 1 < 0 ? 0 : callVolume - 1;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolume, AudioManager.FLAG_SHOW_UI);
            }
            
            return true;
        }
        // 若按下音量加键
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Example: with maxCallVolume 5 and callVolume 4 in state 3, one press gives 5 and
            // further presses stay at 5; likewise a ringVolume of 0 stays 0 on volume down.
            if(CallManager.callState != 3)
            {
                // 开始调整铃声音量，最大不超过audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                ringVolume = ringVolume + 1 >= maxRingVolume? maxRingVolume : ringVolume + 1;
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_SHOW_UI);
            }
            else
            {
                // 开始调整通话音量，最大不超过audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                callVolume = callVolume + 1 >= maxCallVolume ? maxCallVolume : callVolume + 1;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolume, AudioManager.FLAG_SHOW_UI);
            }
            
            return true;
        }          
        
        return false;
    }
}
