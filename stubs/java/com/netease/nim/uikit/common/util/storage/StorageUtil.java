/*
 * Stand-in for StorageUtil of the NetEase NIM UIKit (not served here): the UIKit's folders, under
 * <external storage>/<package> (the app's files folder when no external storage is mounted); the
 * app gives no root of its own.
 */
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    private static String root;

    public static void init(Context context, String rootPath) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), context.getPackageName()).getPath();
        } else {
            root = context.getFilesDir().getPath();
        }
    }

    /** The folder for this type, created if missing, with a trailing "/". */
    public static String getDirectoryByDirType(StorageType type) {
        File dir = new File(root, type.getFolder());
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
