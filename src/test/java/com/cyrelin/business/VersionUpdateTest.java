package com.cyrelin.business;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelin.business.service.DownloadService;
import com.cyrelin.business.util.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check on start: a newer version brings the update notification and dialog, and DownloadService. */
public class VersionUpdateTest extends LoggedInTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadService service;
    private MainActivityGroup group;
    private Dialog dialog;
    private String apkUrl;

    /** The tab host starts with a newer version published; its dialog binds to the service built here. */
    @Before
    public void startWithNewerVersion() throws Exception {
        embedActivities();
        logIn();
        server.setVersion("9.0.0", "修复了一些问题");
        apkUrl = server.url() + "/files/app-9.0.0.apk";
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(int id) {
        return (Button) dialog.findViewById(id);
    }

    private File apk(Context context) {
        return new File(context.getExternalFilesDir(null), "update.apk");
    }

    @Test
    public void dialogDownloadReportsProgressAndEndsWithTheInstaller() throws Exception {
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // the dialog started the service too; while bound it waits for the button
        Intent started = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(apkUrl, started.getStringExtra(VersionUtil.APK_DOWNLOAD_URL));
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk(service).exists());

        final Button right = button(R.id.btn_right);
        final List<String> texts = new ArrayList<>();
        right.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { texts.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        right.performClick();
        idleUntil(() -> "点击安装".equals(right.getText().toString()));
        assertTrue(texts.contains("正在下载...100%"));
        assertArrayEquals(server.file("app-9.0.0.apk"), Files.readAllBytes(apk(service).toPath()));

        right.performClick();
        Intent install = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyrelin.business.FileProvider", install.getData().getAuthority());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        button(R.id.btn_right).performClick();
        button(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        final File apk = apk(service);
        idleUntil(() -> !apk.exists() || apk.length() == server.file("app-9.0.0.apk").length);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(group).getNextStartedActivity());
        assertFalse("点击安装".equals(button(R.id.btn_right).getText().toString()));
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        server.setVersion("9.0.1", "又修复了一些问题"); // the apk the dialog points at is gone
        final Button right = button(R.id.btn_right);
        right.performClick();
        idleUntil(() -> "重新下载".equals(right.getText().toString()));
        assertTrue(dialog.isShowing());
        assertFalse(apk(service).exists());
    }

    @Test
    public void notificationTapDownloadsAndOpensTheInstallerItself() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(apkUrl, tap.getStringExtra(VersionUtil.APK_DOWNLOAD_URL));
        // a service nobody is bound to, as after the dialog was dismissed
        DownloadService unbound = Robolectric.buildService(DownloadService.class, tap).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(unbound).isStoppedBySelf());
    }
}
