package com.cyrelin.business.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cyrelin.business.util.ToastUtil;
import com.cyrelin.business.util.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK (extra "apkUrl") into the app's files folder and hands back the Intent
 * that installs it.
 * Bound (the update dialog): the download starts with ServiceBinder.start and reports to the
 * OnProgressListener on the main thread.
 * Started while nobody is bound (the update notification): it downloads at once and opens the
 * installer itself.
 */
public class DownloadService extends Service {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public interface OnProgressListener {
        void onPreExecute();

        void onProgress(int progress);

        void onPostExcute(Intent installIntent);

        void onFailed();
    }

    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }

        public void start(Intent intent) {
            download(intent.getStringExtra(VersionUtil.APK_DOWNLOAD_URL));
        }

        public void stop() {
            cancel();
            stopSelf();
        }
    }

    private final ServiceBinder mBinder = new ServiceBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;
    private OnProgressListener mListener;
    /** The running download, touched on the main thread only; null when none runs. */
    private Call mCall;
    private boolean mBound = false;

    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String apkUrl = intent == null ? null : intent.getStringExtra(VersionUtil.APK_DOWNLOAD_URL);
        if (apkUrl != null) {
            // The dialog binds right after it starts this service; decide once that bind has run.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mBound) {
                        download(apkUrl);
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        mListener = null;
        return false;
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    private void cancel() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    private void download(String apkUrl) {
        if (mCall != null) {
            return;
        }
        if (mListener != null) {
            mListener.onPreExecute();
        }
        final Call call;
        try {
            if (mClient == null) {
                mClient = new OkHttpClient();
            }
            call = mClient.newCall(new Request.Builder().url(apkUrl).build());
        } catch (RuntimeException e) {
            // a missing or malformed url
            failed(null);
            return;
        }
        mCall = call;
        final File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getCacheDir();
        final File apk = new File(dir, "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(call, apk);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finished(call, apk);
                        }
                    });
                } catch (IOException e) {
                    apk.delete();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            failed(call);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the download thread; progress goes to the main thread.
     */
    private void save(Call call, File apk) throws IOException {
        Response response = call.execute();
        InputStream in = null;
        OutputStream out = null;
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onProgress(progress);
                            }
                        }
                    });
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            response.close();
        }
    }

    private void finished(Call call, File apk) {
        if (call != mCall) {
            return; // stopped meanwhile
        }
        mCall = null;
        Intent install = installIntent(apk);
        if (mListener != null) {
            mListener.onPostExcute(install);
        } else {
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
        if (!mBound) {
            stopSelf();
        }
    }

    private void failed(Call call) {
        if (call != mCall) {
            return; // stopped meanwhile
        }
        mCall = null;
        if (mListener != null) {
            mListener.onFailed();
        } else {
            ToastUtil.centerToast(this, "下载失败");
        }
        if (!mBound) {
            stopSelf();
        }
    }

    /**
     * From Android 7 a file: Uri may not leave the app, so the APK goes out through FileProvider
     * and every installer is granted read access.
     */
    private Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", apk);
            intent.setDataAndType(uri, APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        }
        return intent;
    }
}
