package com.cyrelin.business.account;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice greeting dialog of profile step 2: record (press and hold), play back, record again, upload. */
public class VoicesDlgTest extends ProfileTestCase {

    private static final byte[] TAKE = "stand-in for the AAC the microphone gave".getBytes();

    /** Robolectric's MediaPlayer knows no media: every file or URL plays 4 s; no voice URL ("") fails as it does on a phone. */
    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no voice yet"));
    }

    private VoicesDlg open(RegisterInfo2Activity step) throws Exception {
        click(step, R.id.tv_record);
        VoicesDlg dlg = (VoicesDlg) step.getSupportFragmentManager().findFragmentByTag("VoiceDialogFragment");
        // the player is prepared on the dialog's own thread
        idleUntil(() -> dlg.mrecorder != null && !text(dlg, R.id.text_tips1).isEmpty());
        return dlg;
    }

    private static String text(VoicesDlg dlg, int id) {
        return ((TextView) dlg.getView().findViewById(id)).getText().toString();
    }

    private static void tap(VoicesDlg dlg, int id) {
        dlg.getView().findViewById(id).performClick();
    }

    /** Press and hold the record button for `seconds`, then let go. */
    private static void record(VoicesDlg dlg, int seconds) {
        View button = dlg.getView().findViewById(R.id.btn_makevoice);
        button.performLongClick();
        assertEquals("松开结束", text(dlg, R.id.text_des));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals(String.format("00'%02d\"", seconds), text(dlg, R.id.text_tips1));
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPlayBackRecordAgainAndUpload() throws Exception {
        ApiServer.Account a = register();
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();
        VoicesDlg dlg = open(step);
        assertEquals("长按录音", text(dlg, R.id.text_des));
        assertFalse(dlg.getView().findViewById(R.id.btn_voiceok).isEnabled());

        record(dlg, 2);
        assertEquals("点击试听", text(dlg, R.id.text_des));
        // the dialog shows (and later sends) the length its player reads from the take
        assertEquals("00'04\"", text(dlg, R.id.text_tips1));
        tap(dlg, R.id.btn_playvoice);
        assertTrue(dlg.mediaVoices.isPlaying());
        tap(dlg, R.id.btn_playvoice);
        assertEquals("点击试听", text(dlg, R.id.text_des));

        tap(dlg, R.id.btn_repeat);
        assertEquals("长按录音", text(dlg, R.id.text_des));
        assertFalse(dlg.getView().findViewById(R.id.btn_voiceok).isEnabled());
        record(dlg, 3);
        try (FileOutputStream out = new FileOutputStream(dlg.fileSave)) {
            out.write(TAKE);
        }
        tap(dlg, R.id.btn_voiceok);
        idleUntil(() -> !TextUtils.isEmpty(UserManager.getInstance().getVoiceUrl()));

        assertEquals(fileUrl(a.voiceUrl), UserManager.getInstance().getVoiceUrl());
        assertArrayEquals(TAKE, server.file(a.voiceUrl));
        assertEquals("4 4", a.voiceDuration + " " + UserManager.getInstance().getVoiceDuration());
        assertEquals("00'04\"", text(step, R.id.tv_record));
    }

    @Test
    public void storedVoicePlaysToItsEndAndIsKeptWithoutUpload() throws Exception {
        ApiServer.Account a = logIn(0);
        UserManager.getInstance().setVoiceUrl(fileUrl(a.avatar));
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();
        int uploads = server.hits("/fairy/voice");
        VoicesDlg dlg = open(step);
        assertEquals("点击试听", text(dlg, R.id.text_des));
        tap(dlg, R.id.btn_playvoice);
        assertEquals("停止试听", text(dlg, R.id.text_des));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("点击试听", text(dlg, R.id.text_des));
        tap(dlg, R.id.btn_voiceok);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uploads, server.hits("/fairy/voice"));
        assertEquals(fileUrl(a.avatar), UserManager.getInstance().getVoiceUrl());
    }

    @Test
    public void aNewTakeAndClosingReleaseThePlayers() throws Exception {
        register();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();
        VoicesDlg dlg = open(step);
        record(dlg, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        tap(dlg, R.id.btn_playvoice);
        tap(dlg, R.id.btn_close);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void closingBeforeThePlayerIsMadeClosesAndReleasesItOnceMade() throws Exception {
        register();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(1);
        // the dialog's thread is held while it makes its player
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            try {
                closed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();
        click(step, R.id.tv_record);
        VoicesDlg dlg = (VoicesDlg) step.getSupportFragmentManager().findFragmentByTag("VoiceDialogFragment");
        try {
            idleUntil(() -> !players.isEmpty());
            tap(dlg, R.id.btn_close);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            closed.countDown();
        }
        assertFalse(dlg.isAdded());
        idleUntil(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
    }
}
