package com.cyrelin.business.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings.
 */
public class PreferencesUtil {

    private static final String PREFS_NAME = "business_prefs";
    private static final String KEY_IS_FIRST = "is_first";
    private static final String KEY_PULL_LOG = "pull_log";
    private static final String KEY_LOGGER_FILE_TYPE = "logger_file_type";
    private static final String KEY_USER_MOBILE = "user_mobile";

    private final SharedPreferences prefs;

    private PreferencesUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view of the settings of the given context's application; Android keeps one shared
     * preferences object per file, so every instance sees the same values.
     */
    public static PreferencesUtil getInstance(Context context) {
        return new PreferencesUtil(context);
    }

    /** True until setFirst(false): the guide has not been shown yet. */
    public boolean getIsFirst() {
        return prefs.getBoolean(KEY_IS_FIRST, true);
    }

    public void setFirst(boolean isFirst) {
        prefs.edit().putBoolean(KEY_IS_FIRST, isFirst).apply();
    }

    /** True while a log upload asked for by the server is still to be done. */
    public boolean getPullLog() {
        return prefs.getBoolean(KEY_PULL_LOG, false);
    }

    public void setPullLog(boolean pullLog) {
        prefs.edit().putBoolean(KEY_PULL_LOG, pullLog).apply();
    }

    public String getLoggerFileType() {
        return prefs.getString(KEY_LOGGER_FILE_TYPE, "");
    }

    public void setLoggerFileType(String type) {
        prefs.edit().putString(KEY_LOGGER_FILE_TYPE, type).apply();
    }

    public String getUserMobile() {
        return prefs.getString(KEY_USER_MOBILE, "");
    }

    public void setUserMobile(String mobile) {
        prefs.edit().putString(KEY_USER_MOBILE, mobile).apply();
    }
}
