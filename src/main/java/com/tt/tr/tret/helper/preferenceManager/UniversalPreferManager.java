package com.tt.tr.tret.helper.preferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tt.tr.tret.BuildConfig;

/**
 * App-wide values of the session: the JSON of the UserAuthZShopList the user is authorised for,
 * and the name of the home screen's first tab.
 */
public class UniversalPreferManager {

    private static final String KEY_USER_AUTHZ_SHOP_LIST = "userAuthZShopList";
    private static final String KEY_FIRST_TAB_NAME = "firstTabName";

    private final SharedPreferences pref;

    public UniversalPreferManager(Context context) {
        pref = context.getSharedPreferences(BuildConfig.Prefer_Universal, Context.MODE_PRIVATE);
    }

    public void setJsonUserAuthZShopList(String json) {
        pref.edit().putString(KEY_USER_AUTHZ_SHOP_LIST, json).apply();
    }

    /** The JSON of a UserAuthZShopList, or null when none is stored. */
    public String getJsonUserAuthZShopList() {
        return pref.getString(KEY_USER_AUTHZ_SHOP_LIST, null);
    }

    public void setFirstTabName(String firstTabName) {
        pref.edit().putString(KEY_FIRST_TAB_NAME, firstTabName).apply();
    }

    /** The name of the first tab shown on the home screen, "" when none is stored. */
    public String getFirstTabName() {
        return pref.getString(KEY_FIRST_TAB_NAME, "");
    }

    public void clearSession() {
        pref.edit().clear().apply();
    }
}
