package com.pelvaren.sdk.call;

import com.pelvaren.sdk.voice.codec.RtpPacket;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.device.DebugLog;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Reads datagrams from the engine's socket and passes whole voice packets (payload types 18, 97
 * and 110) to the voice pipeline.
 */
public final class UdpReceiveThread extends Thread
{

    public UdpReceiveThread(DatagramSocket datagramsocket)
    {
        finished = true;
        try
        {
            running = true;
            socket = datagramsocket;
        }
        catch(Exception exception) { }
    }

    public final void free()
    {
        running = false;
    }

    @Override
    public final void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try
        {
            finished = false;
            // One 65535-byte buffer, the largest UDP datagram size, is reused for every datagram.
            RtpPacket rtppacket = new RtpPacket(65535, 0);
            boolean logErrors = OrderTrans.checkDataState();
            while(running && CallManager.running)
            {
                DatagramPacket datagrampacket = new DatagramPacket(rtppacket.buffer, 65535);
                try
                {
                    // The 400 ms timeout lets the loop recheck both running flags while no packets
                    // arrive.
                    socket.setSoTimeout(400);
                    socket.receive(datagrampacket);
                }
                catch(InterruptedIOException interruptedioexception)
                {
                    if(logErrors)
                        DebugLog.logEvent(6, 15, null);
                    continue;
                }
                catch(SocketException socketexception)
                {
                    if(logErrors)
                        DebugLog.logEvent(6, 16, null);
                    // Socket errors end the loop only once the socket is closed, as
                    // VoiceEngine.free does.
                    if(socket.isClosed())
                    {
                        finished = true;
                        running = false;
                        break;
                    }
                    continue;
                }
                // shorter datagrams cannot hold an RTP header
                if(datagrampacket.getLength() >= 12)
                {
                    rtppacket.parsePacket(datagrampacket.getLength());
                    switch(rtppacket.isVoicePayload())
                    {
                    case 1:
                        VoiceEngine.getAudioPipeline().write(rtppacket.buffer, 0, datagrampacket.getLength());
                        break;

                    default:
                        break;
                    }
                }
            }
            // VoiceEngine.free polls finished to know when this thread has stopped.
            finished = true;
        }
        catch(Exception exception)
        {
            finished = true;
            running = false;
        }
    }

    public boolean finished;
    protected boolean running;
    DatagramSocket socket;
}
