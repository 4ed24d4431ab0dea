package com.tt.tr.tret.helper.preferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tt.tr.tret.BuildConfig;

/**
 * The mobile number the user verified by OTP.
 */
public class PreferManagerOTP {

    private static final String KEY_MOBILE_NUMBER = "mobileNumber";

    private final SharedPreferences pref;

    public PreferManagerOTP(Context context) {
        pref = context.getSharedPreferences(BuildConfig.Prefer_Otp_Tag, Context.MODE_PRIVATE);
    }

    public void setMobileNumber(String mobileNumber) {
        pref.edit().putString(KEY_MOBILE_NUMBER, mobileNumber).apply();
    }

    /** The stored mobile number (without country code), or null when none is stored. */
    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }

    public void clearSession() {
        pref.edit().clear().apply();
    }
}
