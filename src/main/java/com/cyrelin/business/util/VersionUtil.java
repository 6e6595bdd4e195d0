/*
 * Announces an available app update in one of three ways and compares dotted version strings.
 * showNotification posts a notification whose tap starts DownloadService with the APK URL.
 * showDialog hands the message and URL to an UpdateDialog fragment through its arguments.
 * showDialogs builds an AlertDialog that starts and binds DownloadService at once, then rewires
 * its two buttons as the service reports start, progress, completion or failure. The
 * mBinderService field is the state shared between the service connection and the button handlers;
 * handlers check it for null because binding completes asynchronously. compare is static and
 * independent of the rest.
 */
package com.cyrelin.business.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.common.dialog.UpdateDialog;
import com.cyrelin.business.service.DownloadService;

public class VersionUtil {

    /**
     * Key for the download URL both as an intent extra for DownloadService and as a Bundle
     * argument for UpdateDialog, so those readers must use this same key.
     */
    public static final String APK_DOWNLOAD_URL = "apkUrl";
    public static final String APK_UPDATE_CONTENT = "content";

    /**
     * Set only in onServiceConnected; until binding finishes it is null, so the right button
     * starts nothing and the left button only dismisses.
     */
    private DownloadService.ServiceBinder mBinderService;

    public void showNotification(Context mContext, String content, String apkUrl) {
        Intent myIntent = new Intent(mContext, DownloadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(APK_DOWNLOAD_URL, apkUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent,
        // replacing its URL extra with the newest one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIcon = mContext.getApplicationInfo().icon;

        Notification noti = new NotificationCompat.Builder(mContext)
                .setTicker(mContext.getString(R.string.newUpdateAvailable))
                .setContentTitle(mContext.getString(R.string.newUpdateAvailable))
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .build();
        // Plain assignment overwrites whatever flags the builder set, leaving only auto-cancel so
        // a tap removes the notification.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means a later update notification replaces the earlier one instead of
        // stacking.
        notificationManager.notify(0, noti);
    }

    /**
     * Keeps at most one dialog under the UpdateDialog tag: the old one is removed in the same
     * transaction that adds the new one.
     */
    public void showDialog(FragmentManager fragmentManager,String content, String apkUrl) {
        final String fragmentName = "UpdateDialog";
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
        FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
        if(fragment != null) {
            mFragTransaction.remove(fragment);
        }

        UpdateDialog  updateDialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString(APK_UPDATE_CONTENT, content);
        args.putString(APK_DOWNLOAD_URL, apkUrl);
        updateDialog.setArguments(args);
        // show with a transaction adds the fragment and commits, so the removal above takes effect
        // together with this addition.
        updateDialog.show(mFragTransaction, fragmentName);
    }

    /**
     * The dialog ignores the back key, so it closes only through dismiss calls in the handlers
     * below. Each service callback posts its UI change through a button, so the change runs on the
     * UI thread whatever thread the service calls from.
     */
    public Dialog showDialogs(final Context context, String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_new_version_layout, null);

        TextView titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        TextView content = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        final Button left = (Button) contentView.findViewById(R.id.btn_left);
        final Button right = (Button) contentView.findViewById(R.id.btn_right);

        content.setText(msg);
        builder.setView(contentView);

        //设置点击返回键不能取消对话框
        builder.setCancelable(false);

        // Created before the connection so the callbacks and click handlers can capture and
        // dismiss it.
        final AlertDialog dialog = builder.create();

        // This one intent starts and binds the service and is later passed to start to begin or
        // retry the download with the same URL.
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(APK_DOWNLOAD_URL, url);

        final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                 mBinderService = (DownloadService.ServiceBinder)service;
                mBinderService.getService().setOnProgressListener(new DownloadService.OnProgressListener() {
                    @Override
                    public void onPreExecute() {
                        // Once downloading begins, left becomes a cancel that stops the service
                        // and dismisses the dialog.
                        left.post(new Runnable() {
                            @Override
                            public void run() {
                                left.setText("取消更新");
                                left.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(mBinderService != null) {
                                            mBinderService.stop();
                                        }
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                // Clearing the right handler stops repeat starts while a download
                                // runs; onFailed installs a retry handler again.
                                right.setOnClickListener(null);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        right.post(new Runnable() {
                            @Override
                            public void run() {
                                // A progress of 42 shows the downloading label followed by 42%.
                                right.setText("正在下载..." + progress + "%");
                            }
                        });
                    }

                    @Override
                    public void onPostExcute(final Intent intent) {
                        right.post(new Runnable() {
                            @Override
                            public void run() {
                                right.setText("点击安装");
                                right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                                // Only the label changes; left keeps the stop-and-dismiss handler
                                // from onPreExecute.
                                left.setText("取消");
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        right.post(new Runnable() {
                            @Override
                            public void run() {
                                right.setText("重新下载");
                                right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(mBinderService != null) {
                                            right.setText("正在下载...0%");
                                            // The outer service intent is used here, restarting
                                            // the download from the original URL.
                                            mBinderService.start(intent);
                                        } else {
                                            ToastUtil.centerToast(context, "下载失败");
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // Starting as well as binding means unbinding on dismiss does not by itself destroy the
        // service; the explicit stop calls end a download.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Initial handler: closes the dialog and stops the service if bound; onPreExecute replaces
        // it.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if(mBinderService != null) {
                    mBinderService.stop();
                }
            }
        });

        // Before binding completes, a click shows the toast but starts nothing.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.centerToast(context, "正在下载...");
                if(mBinderService != null) {
                    right.setText("正在下载...0%");
                    mBinderService.start(intent);
                }
            }
        });

        // Releases the binding from above whenever the dialog closes, whichever handler dismissed
        // it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                context.unbindService(serviceConnection);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * 对比版本
     *
     * @param version1
     * @param version2
     * @return 0->equal;1->version1>version2;-1->version1<version2
     */
    public static int compare(String version1, String version2) {
        try {
            // Trims, then splits on literal dots; every part must parse as an int.
            String[] versionArr1 = version1.trim().split("\\.");
            String[] versionArr2 = version2.trim().split("\\.");
            int idx = 0;
            int len = Math.min(versionArr1.length, versionArr2.length);
            int diff = 0;
            // Stops at the first differing part or the end of the shorter array; for 1.2.10
            // against 1.2.9 diff becomes positive at index 2 and the method returns 1.
            while (idx < len
                    && (diff = Integer.compare(Integer.valueOf(versionArr1[idx]), Integer.valueOf(versionArr2[idx]))) == 0) {
                ++idx;
            }
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            }
            // With an equal common prefix the longer string wins, so 1.2 against 1.2.0 gives -1
            // despite the trailing zero.
            if (versionArr1.length == versionArr2.length) {
                return 0;
            } else {
                return versionArr1.length >= versionArr2.length ? 1 : -1;
            }
        } catch (Exception e) {
            // Any failure, such as a null argument, a non-numeric part like 0-beta or a part
            // beyond int range, makes the versions count as equal.
            return 0;
        }
    }

}
