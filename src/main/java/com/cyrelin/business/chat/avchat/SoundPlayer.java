package com.cyrelin.business.chat.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

/**
 * Plays the phone's own ringtone or notification sound for calls. One sound at a time: play
 * stops the one before.
 */
public class SoundPlayer {

    public enum RingerTypeEnum {
        /** 语音邀请: the notification sound, once */
        CALL(RingtoneManager.TYPE_NOTIFICATION, false),
        /** 来电: the ringtone, until stop */
        RING(RingtoneManager.TYPE_RINGTONE, true);

        private final int ringtoneType;
        private final boolean loop;

        RingerTypeEnum(int ringtoneType, boolean loop) {
            this.ringtoneType = ringtoneType;
            this.loop = loop;
        }
    }

    private static SoundPlayer instance;

    private Context context;
    private MediaPlayer player;

    public static synchronized SoundPlayer instance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context.getApplicationContext());
        }
        return instance;
    }

    private SoundPlayer(Context context) {
        this.context = context;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, RingtoneManager.getDefaultUri(type.ringtoneType));
            mp.setAudioStreamType(type.loop ? AudioManager.STREAM_RING : AudioManager.STREAM_NOTIFICATION);
            mp.setLooping(type.loop);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            // no sound available on this device
            Log.e("SoundPlayer", "play " + type + ": " + e);
            mp.release();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
