/*
 * Stand-in for AudioRecorder of the NetEase NIM SDK (not served here): records the microphone with
 * android.media.MediaRecorder into a new file in the app's cache folder, for at most maxDuration
 * seconds (then it reports onRecordReachedMaxTime and completes). Callbacks run on the main thread.
 */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            callback.onRecordReachedMaxTime(maxDuration);
            completeRecord(false);
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext();
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    /** False when a recording is already running or the recorder cannot start. */
    public synchronized boolean startRecord() {
        if (recorder != null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordReady();
            }
        });
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File output = new File(dir, "audio_" + System.currentTimeMillis() + recordType.getFileSuffix());
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(output.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordFail();
                }
            });
            return false;
        }
        recorder = mediaRecorder;
        file = output;
        startTime = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStart(output, recordType);
            }
        });
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
        return true;
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    /** Stops the recording: cancel drops the file, otherwise it is reported as recorded. */
    public synchronized void completeRecord(final boolean cancel) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(maxTimeReached);
        final long length = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            stopped = false;
        }
        recorder.release();
        recorder = null;
        final File recorded = file;
        final boolean success = stopped && !cancel;
        if (!success) {
            recorded.delete();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onRecordCancel();
                } else if (success) {
                    callback.onRecordSuccess(recorded, length, recordType);
                } else {
                    callback.onRecordFail();
                }
            }
        });
    }
}
