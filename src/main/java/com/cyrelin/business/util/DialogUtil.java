package com.cyrelin.business.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtil {

    public interface OnDialogClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Shows a confirm dialog with a left and a right button; either button closes it.
     */
    public static Dialog showDialogs(Context context, String title, String msg, String left, String right,
                                     final OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }
                })
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRightClick();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
