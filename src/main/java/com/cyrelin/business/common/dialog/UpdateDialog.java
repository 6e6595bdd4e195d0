package com.cyrelin.business.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cyrelin.business.R;
import com.cyrelin.business.service.DownloadService;
import com.cyrelin.business.util.VersionUtil;

/**
 * Update prompt: shows the release notes ("content"); "更新" hands the APK url ("apkUrl") to
 * DownloadService, which downloads it and opens the installer.
 */
public class UpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String content = args == null ? null : args.getString(VersionUtil.APK_UPDATE_CONTENT);
        final String apkUrl = args == null ? null : args.getString(VersionUtil.APK_DOWNLOAD_URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.newUpdateAvailable)
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra(VersionUtil.APK_DOWNLOAD_URL, apkUrl);
                        getActivity().startService(intent);
                    }
                })
                .create();
    }
}
