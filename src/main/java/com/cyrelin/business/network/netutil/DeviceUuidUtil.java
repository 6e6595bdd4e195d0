package com.cyrelin.business.network.netutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrelin.business.MainApplication;

import java.util.UUID;

/**
 * A random id made once per install and kept in the preferences, sent as "mid".
 */
public class DeviceUuidUtil {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public static synchronized UUID getDeviceUuid() {
        if (uuid == null) {
            SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
            }
            uuid = UUID.fromString(id);
        }
        return uuid;
    }
}
