/*
 * Stand-in for LogUtil of the NetEase NIM UIKit (not served here): logs to logcat and, once init
 * has named a folder, appends each line to uikit.log there. Lines below the init level are dropped.
 */
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static File logFile;
    private static int level = Log.VERBOSE;

    public static void init(String logDir, int level) {
        LogUtil.level = level;
        logFile = new File(logDir, "uikit.log");
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    private static synchronized void write(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogUtil", "cannot write " + logFile, e);
        }
    }
}
