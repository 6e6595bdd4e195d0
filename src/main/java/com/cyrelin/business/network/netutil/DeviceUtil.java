package com.cyrelin.business.network.netutil;

import android.os.Build;

import com.cyrelin.business.BuildConfig;

/**
 * Device values every request carries.
 */
public class DeviceUtil {

    /**
     * The dotted version name, e.g. "1.2.1": VersionUtil compares it with the server's version and
     * the about screen shows it.
     */
    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
