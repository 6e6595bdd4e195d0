package com.pelvaren.sdk.call;

import android.media.AudioRecord;
import android.os.Build;
import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.voice.codec.VoiceCodec;
import com.pelvaren.sdk.natives.VoiceTransBufferOut;
import com.pelvaren.sdk.natives.VoiceWorkEchoClear;
import com.pelvaren.sdk.natives.VoiceWorkGain;
import com.pelvaren.sdk.natives.VoiceWorkNoise;
import com.pelvaren.sdk.natives.VoiceWorkSampler;
import com.pelvaren.sdk.device.AudioRouter;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Holds the single running voice engine: the socket, native audio processors and the send, receive
 * and playback threads.
 */
public final class VoiceEngine
{

    public VoiceEngine()
    {
        socket = null;
        useEchoCancel = true;
        echoClear = null;
        noiseFilter = null;
        gainControl = null;
        sampler = null;
        gainHandleIn = -1;
        gainHandleOut = -1;
        samplerHandle = -1;
    }

    static void releaseRecorder()
    {
        try
        {
            if(recorder != null)
                recorder.stop();
        }
        catch(Exception exception) { }
        try
        {
            if(recorder != null)
                recorder.release();
        }
        catch(Exception exception1) { }
        recorder = null;
    }

    public static VoiceEngine getInstance()
    {
        return instance;
    }

    /**
     * True when there is no engine or when a sampler exists; false only while an engine runs
     * without resampling.
     */
    public static boolean hasSampler()
    {
        boolean flag;
        if(instance == null)
            flag = true;
        else
        if(instance.sampler != null)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public static VoiceCodec getCodec()
    {
        VoiceCodec voicecodec;
        if(instance != null)
            voicecodec = instance.codec;
        else
            voicecodec = null;
        return voicecodec;
    }

    public static VoiceBuffer getAudioPipeline()
    {
        VoiceBuffer voicebuffer;
        if(instance != null)
            voicebuffer = instance.audioPipeline;
        else
            voicebuffer = null;
        return voicebuffer;
    }

    /**
     * With no engine, the recorder is still released and audio routing restored, which free
     * otherwise does.
     */
    public static synchronized void release()
    {
        if(instance != null)
        {
            synchronized(instance)
            {
                instance.free();
                releaseRecorder();
                instance = null;
            }
        } else
        {
            releaseRecorder();
            AudioRouter.getInstance().restoreAudio();
        }
    }

    /**
     * The flags are set before anything else, and any running engine is freed and replaced. A
     * socket failure returns false at once.
     */
    public static synchronized boolean start(String host, int port, int codecType)
    {
        CallManager.sessionReady = false;
        CallManager.running = true;
        if(instance != null)
        {
            instance.free();
            instance = null;
        }
        instance = new VoiceEngine();
        instance.codec = new VoiceCodec(ULSService.getApplicationContext(), codecType);
        String model = Build.MODEL;
        boolean echoCancelOff = Build.VERSION.SDK_INT >= 11 && (model.startsWith("GT-I930") || model.equalsIgnoreCase("SCH-I939") || model.startsWith("GT-I950") || model.equalsIgnoreCase("SCH-I959") || model.startsWith("GT-N71"));
        // echo cancellation stays off on these device models
        instance.useEchoCancel = !echoCancelOff;
        int sampleRate = VoiceCodec.getSampleRate();
        int frameSamples = VoiceCodec.getFrameSamples();
        // Noise mode is 3 for codec type 1 and 2 for any other type.
        int noiseMode = VoiceCodec.getCodecType() == 1 ? 3 : 2;
        boolean started = false;
        try
        {
            instance.socket = new DatagramSocket();
        }
        catch(SocketException socketexception)
        {
            return started;
        }
        try
        {
            instance.audioPipeline = new VoiceBuffer();
            if(instance.useEchoCancel && instance.echoClear == null)
                instance.echoClear = new VoiceWorkEchoClear();
            if(instance.noiseFilter == null)
                instance.noiseFilter = new VoiceWorkNoise();
            instance.noiseFilter.Init(ULSService.getApplicationContext(), sampleRate, frameSamples, noiseMode);
            if(instance.gainControl == null)
                instance.gainControl = new VoiceWorkGain();
            // Two handles from one gain control, for the In and Out paths; free releases both.
            instance.gainHandleIn = instance.gainControl.Init(ULSService.getApplicationContext(), sampleRate, frameSamples);
            instance.gainHandleOut = instance.gainControl.Init(ULSService.getApplicationContext(), sampleRate, frameSamples);
            instance.gainControl.SetConfig(instance.gainHandleIn);
            instance.gainControl.SetConfig(instance.gainHandleOut);
            instance.sendThread = new VoiceSendThread(instance.socket, host, port);
            instance.receiveThread = new UdpReceiveThread(instance.socket);
            instance.playbackThread = new VoicePlayThread();
            if(instance.echoClear != null)
                instance.echoClear.Init(ULSService.getApplicationContext(), sampleRate, frameSamples);
            instance.bufferOut = new VoiceTransBufferOut();
            // The output worker is sized from the playback thread's buffer count before any thread
            // starts.
            instance.bufferOut.startWorker(instance.playbackThread.bufferCount);
            instance.sendThread.start();
            instance.receiveThread.start();
            instance.playbackThread.start();
            // resample when the codec rate differs from the capture rate
            if(sampleRate != instance.sendThread.getSampleRate())
            {
                instance.sampler = new VoiceWorkSampler();
                instance.samplerHandle = instance.sampler.Init(instance.sendThread.getSampleRate(), sampleRate);
            }
            // After any exception this stays false, but the partly built instance stays current
            // for release to free.
            started = true;
        }
        catch(Exception exception) { }
        return started;
    }

    /**
     * Clears CallManager.running first so the receive loop exits. Then it stops the threads and
     * closes the socket, waits for the threads to finish, and frees the native parts. Restoring
     * audio and setting sessionReady come last, so isIdle turns true only after teardown.
     */
    private synchronized void free()
    {
        int i = 5;
        CallManager.running = false;
        // pending is the number of threads to wait for: 3 with a playback thread, else 2, minus
        // one per missing send or receive thread. With all three present the first wait is 200 ms.
        int pending = 3;
        try
        {
            if(playbackThread != null)
            {
                playbackThread.free();
                playbackThread = null;
                pending = 3;
            } else
            {
                pending = 2;
            }
        }
        catch(Exception exception) { }
        try
        {
            if(sendThread != null)
            {
                sendThread.free();
                sendThread = null;
            } else
            {
                pending--;
            }
        }
        catch(Exception exception1) { }
        try
        {
            if(receiveThread != null)
            {
                receiveThread.free();
                receiveThread = null;
            } else
            {
                pending--;
            }
        }
        catch(Exception exception2) { }
        try
        {
            if(socket != null)
                socket.close();
        }
        catch(Exception exception3) { }
        socket = null;
        if(pending > 0)
        {
            try
            {
                SystemClock.sleep(pending >= 3 ? 200 : 100);
                // Up to 5 polls 200 ms apart; j counts threads not yet finished, and each finished
                // one is dropped.
                for(int attempts = 5; attempts > 0; attempts--)
                {
                    int j;
                    if(sendThread != null && !sendThread.finished)
                    {
                        j = 3;
                    } else
                    {
                        sendThread = null;
                        j = 2;
                    }
                    if(receiveThread == null || receiveThread.finished)
                    {
                        j--;
                        receiveThread = null;
                    }
                    if(playbackThread == null || playbackThread.finished)
                    {
                        j--;
                        playbackThread = null;
                    }
                    if(j <= 0)
                        break;
                    SystemClock.sleep(200L);
                }
            }
            catch(Exception exception4) { }
        }
        try
        {
            if(bufferOut != null)
                VoiceTransBufferOut.free();
            // Up to 5 polls 200 ms apart for the output buffer worker to finish.
            for(; i > 0; i--)
            {
                if(bufferOut.finished)
                {
                    bufferOut = null;
                    break;
                }
                SystemClock.sleep(200L);
            }
        }
        catch(Exception exception5) { }
        if(audioPipeline != null)
        {
            audioPipeline.Free();
            audioPipeline = null;
        }
        if(echoClear != null)
        {
            echoClear.Free();
            echoClear = null;
        }
        if(noiseFilter != null)
        {
            noiseFilter.Free();
            noiseFilter = null;
        }
        if(gainControl != null)
        {
            gainControl.Free(gainHandleIn);
            gainControl.Free(gainHandleOut);
            gainControl = null;
        }
        if(codec != null)
        {
            codec.destroy();
            codec = null;
        }
        if(sampler != null)
        {
            sampler.UnInit(samplerHandle);
            sampler = null;
            samplerHandle = -1;
        }
        AudioRouter.getInstance().restoreAudio();
        CallManager.micMuted = false;
        CallManager.sessionReady = true;
    }

    static VoiceEngine instance;
    public static AudioRecord recorder = null;
    DatagramSocket socket;
    public boolean useEchoCancel;
    public VoiceWorkEchoClear echoClear;
    public VoiceWorkNoise noiseFilter;
    public VoiceWorkGain gainControl;
    public VoiceWorkSampler sampler;
    public int gainHandleIn;
    public int gainHandleOut;
    public int samplerHandle;
    protected VoiceCodec codec;
    protected VoiceBuffer audioPipeline;
    protected VoiceSendThread sendThread;
    protected UdpReceiveThread receiveThread;
    protected VoicePlayThread playbackThread;
    protected VoiceTransBufferOut bufferOut;
}
