/*
 * Runs a full-screen dialog in which the user records a voice clip of up to 300 seconds by holding
 * a button, listens back, and uploads it. Once the view exists, a background thread builds the
 * recorder and prepares a MediaPlayer from the URL given to setCallBack. The handler then opens
 * the listen state if that clip has a positive whole-second length, and otherwise opens the record
 * state. Each make_status_* method sets current_status, manages the shared CountDownTimer and
 * calls updataStatus, which switches buttons, labels and colours. The confirm button uploads only
 * a clip recorded in this dialog and reports the result through UploadCallBack.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.networkdata.UploadVoice;
import com.cyrelin.business.network.worker.UserNetworker;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;

public class VoicesDlg extends DialogFragment {

    /**
     * The first two states are listening to an existing clip (idle or playing). The last two are
     * recording (waiting for a long press, or recording). Being final ints set to constants, they
     * can serve as case labels in updataStatus.
     */
    final int status_init = 1;
    final int status_playing = 2;

    final int status_makeinit = 3;
    final int status_makeing = 4;

    /**
     * Read on the background thread in onViewCreated, so setCallBack has to run before the dialog
     * is shown.
     */
    private String strUrl = "";

    /**
     * Built in initMedia, then replaced in onRecordSuccess; every make_status_* method reads it.
     */
    MediaPlayer mediaVoices;

    int current_status = status_init;

    /**
     * Assigned only in onRecordSuccess. It stays null until a recording succeeds, and the confirm
     * button uploads nothing while it is null.
     */
    File    fileSave = null;
    /**
     * Whole seconds, recomputed from the player's millisecond duration by integer division.
     */
    long    lFileDuration = 0;

    /**
     * Each playing or recording start stores a new timer here; make_status_init,
     * make_status_makeinit and onDestroy cancel whichever one is current.
     */
    CountDownTimer timer = null;

    RelativeLayout div_body;

    TextView text_des;

    ImageButton btn_close;

    ImageButton btn_makevoice;
    ImageButton btn_playvoice;
    ImageButton btn_voiceok;
    ImageButton btn_repeat;

    TextView    text_tips1;
    TextView    text_tips2;
    TextView    text_tips3;

    AudioRecorder mrecorder;

    boolean longClick = false;

    /**
     * upLoadSuccess receives UploadVoice.getData() and the duration in seconds. upLoadFail covers
     * both a transport failure and an error response.
     */
    public interface UploadCallBack {
        void upLoadSuccess(String data, long lDuration);

        void upLoadFail();
    }

    UploadCallBack callbackUpload = null;

    /**
     * Holds the callback past dismissal, because the upload started by the confirm button finishes
     * after the dialog has closed.
     */
    public void setCallBack (String strUrl, UploadCallBack callback) {
        this.callbackUpload = callback;
        this.strUrl = strUrl;
    }

    /**
     * prepare() on a URL blocks, which is why this runs off the UI thread. It returns false only
     * on IOException; any other exception from setDataSource or prepare is not caught.
     */
    private boolean initMedia (Context context, String strUrl) {
        // The limit of 300 matches the 300-second countdown that make_status_makeing shows.
        mrecorder = new AudioRecorder(context, RecordType.AAC, 300, new IAudioRecordCallback() {

            @Override
            public void onRecordReady() {

            }

            @Override
            public void onRecordStart(File file, RecordType recordType) {

            }

            // A new player replaces mediaVoices, released, for the recorded file. make_status_init
            // then overwrites lFileDuration with that player's whole seconds, so the upload sends
            // the player's figure, not the recorder's.
            @Override
            public void onRecordSuccess(File file, long duration, RecordType recordType) {
                lFileDuration = duration;
                fileSave = file;

                // The old player is released before the reference is overwritten, so its native
                // resources are not left behind.
                mediaVoices.release();
                mediaVoices = new MediaPlayer();
                try {
                    mediaVoices.setDataSource(file.getAbsolutePath());
                    mediaVoices.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                make_status_init();
            }

            @Override
            public void onRecordFail() {
                // Failure and cancel both return to the record state without clearing fileSave, so
                // an earlier successful recording stays uploadable.
                make_status_makeinit();
            }

            @Override
            public void onRecordCancel() {
                make_status_makeinit();
            }

            @Override
            public void onRecordReachedMaxTime(int i) {

            }
        });

        boolean bVoicePrepared = true;

        mediaVoices = new MediaPlayer();
        try {
            mediaVoices.setDataSource(strUrl);
            mediaVoices.prepare();
        } catch (IOException e) {
            e.printStackTrace();

            bVoicePrepared = false;
        }

        return bVoicePrepared;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect before the dialog is created, hence onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dlg_voices, container);

        initUI(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No looper is prepared on this thread, so the player built in initMedia reports its
        // completion and errors on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends what 1 when the URL clip prepared and 0 when it did not; handleMessage
                // turns that into a state.
                boolean result = VoicesDlg.this.initMedia(VoicesDlg.this.getContext(), strUrl);
                VoicesDlg.this.handler.sendEmptyMessage(result ? 1 : 0);
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mrecorder != null) {
            mrecorder.completeRecord(true);
        }
        if (mediaVoices != null) {
            mediaVoices.release();
        }
    }

    /**
     * This initialiser runs when the fragment is constructed, so the handler binds to that
     * thread's looper, and handleMessage runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A dialog closed while its player was being prepared releases that player here.
            if (!isAdded()) {
                mediaVoices.release();
                return false;
            }
            switch (message.what) {
                case 0:
                    Log.e("Handler", "Handler 0");
                    initStatus(false);
                    break;
                case 1:
                    Log.e("Handler", "Handler 1");
                    initStatus(true);
                    break;
            }

            return false;
        }
    });

    /**
     * A clip of 4,500 ms gives 4 seconds and opens the listen state. One of 800 ms gives 0 and
     * falls back to recording, like a failed prepare.
     */
    void initStatus(boolean success){
        if (success){
            lFileDuration = mediaVoices.getDuration()/1000;// 读取播放时长  秒为单位
            if (lFileDuration>0){
                make_status_init();// 进入状态篇
            }else {
                make_status_makeinit();
            }
        }else {
            make_status_makeinit();
        }
    }

    /**
     * Moves back to the idle listen state from playback, completion, error or a finished
     * recording.
     */
    void make_status_init() {


        if (mediaVoices.isPlaying()) {
            // A stopped MediaPlayer must be prepared again before start() can work, so the next
            // press of the play button depends on this prepare.
            mediaVoices.stop();

            try {
                mediaVoices.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For example 65,900 ms becomes 65 seconds, shown as 01'05".
        lFileDuration = mediaVoices.getDuration()/1000;// 读取播放时长  秒为单位

        // 设置时间
        String strText = timeToString((int)lFileDuration);
        text_tips1.setText(strText);

        current_status = status_init;

        // Without this cancel, leftover ticks would keep overwriting text_tips1 after playback has
        // stopped.
        if (timer != null) {
            timer.cancel();
        }
        updataStatus(current_status);
    }

    /**
     * Starts playback along with a one-second countdown that shows elapsed time against the clip
     * length.
     */
    void make_status_playing() {
        current_status = status_playing;

        // 播放声音
        lFileDuration = mediaVoices.getDuration()/1000;// 读取播放时长  秒为单位
        // The countdown runs over the truncated length, so a 10.8 s clip counts down 10 s;
        // completion, not the timer, ends this state.
        timer = new CountDownTimer(lFileDuration*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String strTextAll = timeToString((int)lFileDuration);
                // With a 10-second clip, a tick at 7,000 ms remaining gives 10 − 7 = 3, shown as
                // 00'03".
                long lCurrent = lFileDuration-millisUntilFinished/1000;
                String strCurrent = timeToString((int)lCurrent);

                text_tips3.setText(strTextAll);
                text_tips1.setText(strCurrent);
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

        // Both listeners are set again before every start and send the UI back to the idle listen
        // state, which also cancels the timer.
        mediaVoices.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                make_status_init();
            }
        });

        mediaVoices.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                make_status_init();
                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener too, and make_status_init runs again.
                return false;
            }
        });

        mediaVoices.start();

        updataStatus(current_status);
    }

    /**
     * Resets only the display and timer; the player and fileSave keep the previous clip until a
     * new recording succeeds.
     */
    void make_status_makeinit() {
        current_status = status_makeinit; // 制作音

        String strText = timeToString(0);
        // 设置时间
        text_tips1.setText(strText);

        if (timer != null) {
            timer.cancel();
        }

        updataStatus(current_status);
    }


    void make_status_makeing() {
        // If startRecord returns false, the state, labels and timer are all left as they were.
        if (mrecorder.startRecord()) {
            current_status = status_makeing;

            String strTexttips1 = timeToString(0);
            text_tips1.setText(strTexttips1);
            String strText = timeToString(300);
            text_tips3.setText(strText);

            // Counts up toward the 300-second limit. Releasing the button ends the recording, and
            // the make_status_init that follows cancels this timer.
            timer = new CountDownTimer(300*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // At 295,000 ms remaining this gives 300 − 295 = 5, shown as 00'05".
                    long lCurrent = 300-millisUntilFinished/1000;
                    String strCurrent = timeToString((int)lCurrent);

                    text_tips1.setText(strCurrent);
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
            updataStatus(current_status);
        }
    }


    protected void initUI(View view) {

        div_body = (RelativeLayout) view.findViewById(R.id.div_body);

        text_des = (TextView)view.findViewById(R.id.text_des);
        btn_close = (ImageButton) view.findViewById(R.id.btn_close);
        btn_makevoice = (ImageButton) view.findViewById(R.id.btn_makevoice);
        btn_playvoice = (ImageButton) view.findViewById(R.id.btn_playvoice);
        btn_voiceok = (ImageButton) view.findViewById(R.id.btn_voiceok);
        btn_repeat = (ImageButton) view.findViewById(R.id.btn_repeat);

        text_tips1 = (TextView)view.findViewById(R.id.text_tips1);
        text_tips2 = (TextView)view.findViewById(R.id.text_tips2);
        text_tips3 = (TextView)view.findViewById(R.id.text_tips3);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only playback is stopped here; onDestroy releases the player and the recorder.
                if (mediaVoices != null && mediaVoices.isPlaying()) {
                    mediaVoices.stop();
                }

                VoicesDlg.this.dismiss();
            }
        });
        // A long press, not a plain tap, is what starts recording.
        btn_makevoice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClick = true;

                make_status_makeing();
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        btn_makevoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){   //按下的时候
                    if (longClick){
                    }
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){   //松手/取消时
                    // Releasing or cancelling the touch ends the recording with false; the result
                    // comes back through the recorder callback set up in initMedia.
                    longClick = false;

                    if (mrecorder.isRecording()) {

                        mrecorder.completeRecord(false);
                    }
                }
                // Returning false lets the button's own handling see the touches, and that
                // handling is what detects the long press.
                return false;
            }
        });
        btn_playvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: stop when playing, play otherwise.
                if (mediaVoices.isPlaying()) {
                    make_status_init();
                }else {
                    make_status_playing();
                }
            }
        });
        btn_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user record again; nothing is discarded until a new recording replaces
                // fileSave.
                make_status_makeinit();
            }
        });

        btn_voiceok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A clip loaded only from strUrl leaves fileSave null, so nothing is uploaded, no
                // callback fires and the dialog just closes.
                if (null != fileSave) {
                    UserNetworker worker = new UserNetworker();
                    // The duration is sent as a decimal string of whole seconds, such as "65".
                    worker.uploadVoice(fileSave, String.valueOf(lFileDuration), new ResponseCallback(UploadVoice.class) {
                        @Override
                        public void onFailure(Request request, IOException e) {

                            if ( null != callbackUpload ){
                                callbackUpload.upLoadFail();
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            // The response object is cast to UploadVoice because the callback was
                            // built with UploadVoice.class.
                            UploadVoice result = (UploadVoice)response;

                            if ( null != callbackUpload ){
                                callbackUpload.upLoadSuccess(result.getData(), lFileDuration);
                            }
                        }

                        @Override
                        public void onReceivedError(int errorCode, String description) {
                            if ( null != callbackUpload ){
                                callbackUpload.upLoadFail();
                            }
                        }

                    });
                }

                if (mediaVoices != null && mediaVoices.isPlaying()) {
                    mediaVoices.stop();
                }
                // Dismisses at once without waiting for the upload; the outcome reaches only
                // callbackUpload.
                VoicesDlg.this.dismiss();
            }
        });

    }


    /**
     * The listen states show the play button, hide the record button and enable confirm and redo;
     * the record states do the reverse. text_tips2 and text_tips3 appear only while playing or
     * recording, when text_tips3 holds a total: the clip length or the 300-second limit.
     */
    protected void updataStatus(int nStatus) {
        switch (nStatus) {
            case status_init: {

                text_des.setText("点击试听");

                btn_voiceok.setEnabled(true);
                btn_repeat.setEnabled(true);

                btn_playvoice.setVisibility(View.VISIBLE);
                btn_makevoice.setVisibility(View.GONE);

                // The play button's image follows the state: voice_go while idle, voice_pause
                // while playing.
                btn_playvoice.setBackgroundResource(R.mipmap.voice_go);

                text_tips1.setVisibility(View.VISIBLE);
                text_tips2.setVisibility(View.GONE);
                text_tips3.setVisibility(View.GONE);

                text_tips1.setTextColor(Color.parseColor("#9c83f7"));
                text_tips3.setTextColor(Color.parseColor("#9c83f7"));
            }
            break;
            case status_playing: {

                text_des.setText("停止试听");

                btn_voiceok.setEnabled(true);
                btn_repeat.setEnabled(true);

                btn_playvoice.setVisibility(View.VISIBLE);
                btn_makevoice.setVisibility(View.GONE);

                btn_playvoice.setBackgroundResource(R.mipmap.voice_pause);

                text_tips1.setVisibility(View.VISIBLE);
                text_tips2.setVisibility(View.VISIBLE);
                text_tips3.setVisibility(View.VISIBLE);

                text_tips1.setTextColor(Color.parseColor("#9c83f7"));
                text_tips3.setTextColor(Color.parseColor("#9c83f7"));

            }
            break;

            case status_makeinit: {

                text_des.setText("长按录音");

                btn_voiceok.setEnabled(false);
                btn_repeat.setEnabled(false);

                btn_playvoice.setVisibility(View.GONE);
                btn_makevoice.setVisibility(View.VISIBLE);

                text_tips1.setVisibility(View.VISIBLE);
                text_tips2.setVisibility(View.GONE);
                text_tips3.setVisibility(View.GONE);

                text_tips1.setTextColor(Color.parseColor("#cccbd1"));
                text_tips3.setTextColor(Color.parseColor("#9c83f7"));

            }
            break;

            case status_makeing: {

                text_des.setText("松开结束");

                btn_voiceok.setEnabled(false);
                btn_repeat.setEnabled(false);

                btn_playvoice.setVisibility(View.GONE);
                btn_makevoice.setVisibility(View.VISIBLE);

                text_tips1.setVisibility(View.VISIBLE);
                text_tips2.setVisibility(View.VISIBLE);
                text_tips3.setVisibility(View.VISIBLE);

                text_tips1.setTextColor(Color.parseColor("#9c83f7"));
                text_tips3.setTextColor(Color.parseColor("#cccbd1"));

            }
            break;

            default:
                break;
        }
    }

    /**
     * Formats seconds as mm'ss". For example 125 gives 02'05". Minutes wrap at 60, so 3,600 gives
     * 00'00".
     */
    public static String timeToString(int time) {
        int second = time % 60;
        int min = time / 60;
        min %= 60;
        return String.format("%02d'%02d\"", min, second);

    }
}
