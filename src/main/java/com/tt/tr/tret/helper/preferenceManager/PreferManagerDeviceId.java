package com.tt.tr.tret.helper.preferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tt.tr.tret.BuildConfig;

/**
 * The app's push-messaging device id (kept apart from the session, so logout keeps it).
 */
public class PreferManagerDeviceId {

    private static final String KEY_APP_DEVICE_ID = "appDeviceId";

    private final SharedPreferences pref;

    public PreferManagerDeviceId(Context context) {
        pref = context.getSharedPreferences(BuildConfig.Prefer_DeviceId_Tag, Context.MODE_PRIVATE);
    }

    /** The stored device id, or null when none is stored. */
    public String getKeyAppDeviceId() {
        return pref.getString(KEY_APP_DEVICE_ID, null);
    }
}
