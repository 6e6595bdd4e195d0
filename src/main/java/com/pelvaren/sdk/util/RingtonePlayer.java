/*
 * Plays one audio source through a MediaPlayer that is created and prepared on demand. create sets
 * a URI and prepares it. play prepares again if the player was released, starts it, and then posts
 * an optional runnable; stop releases the player so that the next play rebuilds it. Looping and
 * volume are kept in fields, so each rebuilt player gets the same settings.
 */
package com.pelvaren.sdk.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.FileDescriptor;
import java.io.IOException;

@SuppressWarnings("all")
/** 
 * 媒体播放 
 */
public final class RingtonePlayer {
	
	private static String TAG = "Ringtone_";
	
	private MediaPlayer player;
	
	private AudioManager audioManager;
	
	private Uri uri;
	private String path;
	private AssetFileDescriptor assetFileDescriptor;
	private FileDescriptor fileDescriptor;
	private boolean looping = false;
	/**
	 * -1 means unset; prepareSource applies the volume only when both channels are above -1.
	 */
	private float leftVolume = -1f;
	private float rightVolume = -1f;
	/**
	 * Read at construction to get the starting volume, then replaced by create.
	 */
	private int streamType = AudioManager.STREAM_RING;
	Handler handler = null;
	Runnable completionAction = null;
	RingtoneCallback listener = null;
	
	private Context mContext;
	
	private RingtonePlayer(Context context) {
		mContext = context;
        
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        
        // The volume is taken from the ring stream before create changes the stream type.
        leftVolume = audioManager.getStreamVolume(streamType);
        rightVolume = leftVolume;
        
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
	}

	/**
	 * Creates a new {@link RingtonePlayer} from the given uri context
	 * 
	 * @param context
	 * @param uri
	 * @return the player, or null if it could not be opened
	 */
	public static RingtonePlayer create(Context context, Uri uri) {
		RingtonePlayer ringtonePlayer = null;
		try {
			ringtonePlayer = new RingtonePlayer(context);
			// Set before prepareSource because the stream type must be applied before prepare.
			ringtonePlayer.streamType = AudioManager.STREAM_VOICE_CALL;
			if (ringtonePlayer.player != null) {
				try {
					ringtonePlayer.prepareSource();
				} catch (IOException e) {
					
				}
			}
			ringtonePlayer.uri = uri;
			ringtonePlayer.prepareSource();
		} catch (Exception ex) {
			// On failure the half-built player is released and null is returned.
			if (ringtonePlayer != null) ringtonePlayer.stop();
			ringtonePlayer = null;
		}
		return ringtonePlayer;
	}

	/**
	 * @throws IOException
	 */
	private void prepareSource() throws IOException {
		// Releasing first means each call leaves only one live MediaPlayer.
		if (this.player != null) {
            player.release();
        }
		this.player = new MediaPlayer();

		// Only the first configured source is used, in this order: uri, file descriptor, non-empty
		// path, asset descriptor.
		if (this.uri != null) {
            this.player.setDataSource( mContext, this.uri );
        } 
		else if (this.fileDescriptor != null) {
            this.player.setDataSource( this.fileDescriptor );
        } 
		else if (this.path != null && !"".equals(path)) {
            this.player.setDataSource( this.path );
        } 
		else if (this.assetFileDescriptor != null) {
			// A negative declared length means the length is unknown, so the whole file descriptor
			// is used instead of an offset range.
			if (this.assetFileDescriptor.getDeclaredLength() < 0) {
                this.player.setDataSource(this.assetFileDescriptor.getFileDescriptor());
            } 
			else {
                this.player.setDataSource(this.assetFileDescriptor.getFileDescriptor(), this.assetFileDescriptor.getStartOffset(), this.assetFileDescriptor.getDeclaredLength());
            }
        } 
		else {
            throw new IOException( "No data source set." );
        }

		if (leftVolume > -1 && rightVolume > -1) {
            this.player.setVolume(leftVolume, rightVolume);
        }
		
        try {
			player.setAudioStreamType(streamType);
			player.setLooping(looping);
			// prepare is synchronous and blocks until the source is ready.
			player.prepare();
		} catch (Exception e) {
			// Releases the new player so that a failed prepare does not leak it; the cause's
			// message is kept in the rethrown IOException.
			stop();
			throw new IOException(e.getMessage());
		} 
		
	}


	/**
	 * 开始播放
	 */
	public final void play() {
		// After stop or a failed prepare the player is null, so it is rebuilt here; if that fails,
		// play does nothing.
		if (this.player == null) {
			try {
				this.prepareSource();
			} catch (Exception e) {
				this.stop();
				this.player = null;
			}
		}
		if (this.player != null) {
			player.start();
			// completionAction is posted right after start, not when playback ends.
			if (this.completionAction != null && handler != null) {
                handler.post( completionAction );
            }
		}
	}
	
	public final void setLooping(boolean _looping) {
		// Stored so that a player rebuilt later gets the same setting.
		this.looping = _looping;
		if (this.player != null) {
            player.setLooping(this.looping);
        }
	}
	
	public final void stop() {
		if (this.player != null) {
			try {
				player.stop();
				player.reset();
				player.release();
				// Clearing the reference makes the next play() prepare again.
				player = null;
			} catch (Exception e) {
				// stop throws on a player that was never prepared; it is released all the same.
				player.release();
				player = null;
			}
		}
	}
	
}
