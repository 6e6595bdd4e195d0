package com.cyrelin.business.util;

import com.cyrelin.business.BuildConfig;

public class CommonUtil {

    /**
     * The market channel this build was made for, sent with every request and to the analytics.
     */
    public static String getChannel() {
        return BuildConfig.FLAVOR_channel;
    }
}
