package com.cyrelin.business.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.ReportModel;
import com.cyrelin.business.network.worker.PhoneNetwoker;
import com.cyrelin.business.util.PreferencesUtil;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The log upload the server asks for and the call reports, each retried at the next start when it failed. */
public class UploadServicesTest extends LoggedInTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service of this type the app asked for last, as the system would. */
    private Intent run(Class<? extends Service> type) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                intent = next;
            }
        }
        if (intent == null) {
            fail(type.getSimpleName() + " was not started");
        }
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return intent;
    }

    /** Writes the ulink log the SDK keeps, of this size; returns its content. */
    private String ulinkLog(int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + app.getPackageName() + "/log", "ulink.log");
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) ('a' + i % 26);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return new String(data, StandardCharsets.US_ASCII);
    }

    private Map<String, String> lastLog() {
        List<Map<String, String>> logs = server.logs();
        return logs.get(logs.size() - 1);
    }

    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(app);
    }

    @Test
    public void logOverOneMebibyteIsSentAsItsTail() throws Exception {
        ApiServer.Account me = logIn();
        String content = ulinkLog(1100000);
        prefs().setPullLog(true);
        app.startService(new Intent(app, UploadLogService.class).putExtra(UploadLogService.FILE_TYPE, "ulink"));
        run(UploadLogService.class);
        idleUntil(() -> !prefs().getPullLog());
        assertEquals(String.valueOf(me.uid), lastLog().get("uid"));
        assertEquals("capture.log", lastLog().get("fileName"));
        assertEquals(content.substring(content.length() - 1024001), lastLog().get("content"));
    }

    @Test
    public void failedLogUploadKeepsItsTypeAndIsRetriedAtTheNextStart() throws Exception {
        logIn();
        String content = ulinkLog(100);
        int logs = server.logs().size();
        server.forceStatus(500, "服务器错误");
        app.startService(new Intent(app, UploadLogService.class).putExtra(UploadLogService.FILE_TYPE, "ulink"));
        run(UploadLogService.class);
        idleUntil(() -> prefs().getPullLog());
        assertEquals("ulink", prefs().getLoggerFileType());
        assertEquals(logs, server.logs().size());

        app.onCreate();
        assertEquals("ulink", run(UploadLogService.class).getStringExtra(UploadLogService.FILE_TYPE));
        idleUntil(() -> !prefs().getPullLog());
        assertEquals("", prefs().getLoggerFileType());
        assertEquals("ulink.log", lastLog().get("fileName"));
        assertEquals(content, lastLog().get("content"));
    }

    /** The reports of this call the server has, in order. */
    private static List<Map<String, String>> reports(String talkno) {
        List<Map<String, String>> reports = new ArrayList<>();
        for (Map<String, String> report : server.reports()) {
            if (report.get("talkno").equals(talkno)) {
                reports.add(report);
            }
        }
        return reports;
    }

    /** The request carried these keys and values. */
    private static void assertSent(Map<String, String> sent, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], sent.get(keysAndValues[i]));
        }
    }

    @Test
    public void startAndHangUpAreReported() throws Exception {
        String me = String.valueOf(logIn().uid);
        new PhoneNetwoker().reportStartCall("20001", "T1");
        idleUntil(() -> reports("T1").size() == 1);
        new PhoneNetwoker().reportHangUp("20001", "T1", 2, "wifi", true, false, "good");
        idleUntil(() -> reports("T1").size() == 2);
        assertSent(reports("T1").get(0), "path", "/order/startTalk", "uid", "20001", "fuid", me, "talkno", "T1", "role", "1");
        assertSent(reports("T1").get(1), "path", "/order/endTalk", "uid", "20001", "fuid", me, "talkno", "T1", "role", "0", "action", "2",
                "network", "wifi", "audio", "0", "type", "0", "qualities", "good");
        assertTrue(DatabaseManager.getInstance(app).getUnReportInfoList().isEmpty());
    }

    @Test
    public void failedHangUpReportIsStoredAndSentAgainAtTheNextStart() throws Exception {
        String me = String.valueOf(logIn().uid);
        server.forceStatus(500, "服务器错误");
        new PhoneNetwoker().reportHangUp("20001", "T2", 2, "4g", false, false, "poor");
        DatabaseManager db = DatabaseManager.getInstance(app);
        idleUntil(() -> db.getUnReportInfoList().size() == 1);
        assertTrue(reports("T2").isEmpty());

        app.onCreate(); // rows wait: the app starts UploadReportService
        run(UploadReportService.class);
        idleUntil(() -> reports("T2").size() == 1 && db.getUnReportInfoList().isEmpty());
        assertSent(reports("T2").get(0), "path", "/order/endTalk", "uid", "20001", "fuid", me, "talkno", "T2",
                "role", "0", "action", "2", "network", "4g", "audio", "1", "type", "1", "qualities", "poor");
    }

    @Test
    public void reportsReadOnTheServiceThreadLeaveTheAppsOwnReadsWorking() throws Exception {
        long me = logIn().uid;
        ReportModel report = new ReportModel();
        report.setTalkno("T3");
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.saveReportInfo(report);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread service = new Thread(() -> {
            try {
                for (int i = 0; i < 100; i++) {
                    assertEquals(1, db.getUnReportInfoList().size());
                }
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        service.start();
        try {
            while (service.isAlive()) {
                assertEquals(me, db.getCurrentUser().getUid());
            }
        } finally {
            service.join();
        }
        assertNull(failed.get());
    }
}
