/*
 * Uploads one log file, chosen by the FILE_TYPE extra of the intent that starts this
 * IntentService. uploadLogFile maps the type to a directory under external storage and a file
 * name. Files over 1 MiB are cut to their tail by captureLatest, and the file is then passed to
 * AccountNetWorker.uploadLog. The upload callback records the outcome in PreferencesUtil: a
 * failure sets the pull-log flag and stores the file type, and a success clears both.
 */
package com.cyrelin.business.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.PreferencesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;

public class UploadLogService extends IntentService {

    /**
     * Intent extra key naming the log to upload, one of sdk, voip, ulink or others.
     */
    public static final String FILE_TYPE = "FILE_TYPE";
    private static final String UPLOAD_SDK_LOG_NAME = "nim_sdk.log";
    private static final String UPLOAD_VOIP_LOG_NAME = "nrtc_net.log";

    public UploadLogService() {
        super("UploadLogService");
    }

    public UploadLogService(String name) {
        super(name);
    }

    /**
     * Runs on the IntentService worker thread, handling queued intents one at a time.
     */
    @Override protected void onHandleIntent(Intent intent) {
        String fileType = intent.getStringExtra(FILE_TYPE);
        uploadLogFile(fileType);
    }

    private void uploadLogFile(final String fileType) {
        // A null or empty type uploads nothing.
        if (!TextUtils.isEmpty(fileType)) {
            String filePath = null;
            String pullfile;
            switch (fileType) {
                case "sdk":
                    filePath = Environment.getExternalStorageDirectory().getPath() +
                        "/" + getPackageName() + "/nim/log";
                    pullfile = UPLOAD_SDK_LOG_NAME;
                    break;
                case "voip":
                    filePath = Environment.getExternalStorageDirectory().getPath() +
                        "/" + getPackageName() + "/nim/log";
                    pullfile = UPLOAD_VOIP_LOG_NAME;
                    break;
                case "ulink":
                    filePath = Environment.getExternalStorageDirectory().getPath() +
                        "/" + getPackageName() + "/log";
                    pullfile = "ulink.log";
                    break;
                // others returns without uploading or changing the stored flags.
                case "others":
                    return;
                default:
                    pullfile = UPLOAD_SDK_LOG_NAME;
            }
            File fileload = new File(filePath, pullfile);
            // A missing file, or a path that is a directory, skips the upload and leaves the
            // preference flags as they were.
            if (fileload.exists() && fileload.isFile()) {
                long fileLength = fileload.length();//获取文件长度
                // Files over 1024 * 1024 = 1,048,576 bytes are replaced with the tail copy from
                // captureLatest, while smaller files are uploaded whole.
                if (fileLength > 1024 * 1024L) {
                    fileload = captureLatest(fileload, fileLength);
                }
                AccountNetWorker accountNetWorker = new AccountNetWorker();
                accountNetWorker.uploadLog(fileload, new ResponseCallback(BaseModel.class) {
                    @Override public void onFailure(Request request, IOException e) {
                        // A failed upload keeps the pull-log flag set and remembers which log type
                        // it was for.
                        PreferencesUtil.getInstance(UploadLogService.this).setPullLog(true);
                        PreferencesUtil.getInstance(UploadLogService.this)
                            .setLoggerFileType(fileType);
                    }

                    @Override public void onResponse(Object result) {
                        PreferencesUtil.getInstance(UploadLogService.this).setPullLog(false);
                        PreferencesUtil.getInstance(UploadLogService.this).setLoggerFileType("");
                    }

                    @Override public void onReceivedError(int errorCode, String description) {
                        // Server-reported errors are handled the same way as transport failures,
                        // and onFailure never reads its two null arguments.
                        onFailure(null, null);
                    }
                });
            }
        }
    }

    /**
     * Copies the tail of file into capture.log in the same directory, overwriting any earlier
     * copy, and returns that file. On an I/O error the stack trace is printed and the capture file
     * is still returned.
     */
    private File captureLatest(File file, long fileLength) {
        File loggerCaptureFile = new File(file.getParentFile(), "capture.log");
        try {
            FileInputStream reader = new FileInputStream(file);
            BufferedOutputStream out =
                new BufferedOutputStream(new FileOutputStream(loggerCaptureFile));
            // Skipping fileLength - 1,024,000 - 1 bytes keeps the last 1,024,001 bytes; a
            // 2,000,000-byte file skips 975,999 and copies 1,024,001.
            reader.skip(fileLength - 1024 * 1000 - 1);
            InputStream in = new BufferedInputStream(reader);
            byte[] buffer = new byte[1024];
            int i;

            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
            out.flush();
            reader.close();
            in.close();
            out.close();
            return loggerCaptureFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loggerCaptureFile;
    }
}
