package com.tt.tr.tret.helper.preferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.tr.tret.BuildConfig;
import com.tt.tr.tret.model.shop.UserAuthZShop;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's session: login flag, server user id and secret (the Basic credentials),
 * status, tenants, access role, refer code and the shop currently chosen on the home screen.
 */
public class PreferManagerUser {

    private static final String KEY_USER_LOGIN = "isUserLogin";
    private static final String KEY_USER_TRET_ID = "tretUserId";
    private static final String KEY_USER_SECRET = "secret";
    private static final String KEY_USER_STATUS = "status";
    private static final String KEY_USER_TENANT_LIST = "tenantIdList";
    private static final String KEY_USER_ACCESS_ROLE = "accessRole";
    private static final String KEY_USER_REFER_CODE = "referCode";
    private static final String KEY_CURRENT_SHOP = "currentShop";

    private final SharedPreferences pref;
    private final Gson gson = new Gson();

    public PreferManagerUser(Context context) {
        pref = context.getSharedPreferences(BuildConfig.Prefer_User_Tag, Context.MODE_PRIVATE);
    }

    public void setUserLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_USER_LOGIN, isLoggedIn).apply();
    }

    public boolean isUserLogin() {
        return pref.getBoolean(KEY_USER_LOGIN, false);
    }

    public void setKeyUserTretId(String tretUserId) {
        pref.edit().putString(KEY_USER_TRET_ID, tretUserId).apply();
    }

    /** The server's user id, or null before the first login. */
    public String getKeyUserTretId() {
        return pref.getString(KEY_USER_TRET_ID, null);
    }

    public void setKeyUserSecret(String secret) {
        pref.edit().putString(KEY_USER_SECRET, secret).apply();
    }

    public String getKeyUserSecret() {
        return pref.getString(KEY_USER_SECRET, null);
    }

    public void setKeyUserStatus(String status) {
        pref.edit().putString(KEY_USER_STATUS, status).apply();
    }

    public String getKeyUserStatus() {
        return pref.getString(KEY_USER_STATUS, null);
    }

    public void setKeyUserTenantList(List<String> tenantIdList) {
        pref.edit().putString(KEY_USER_TENANT_LIST, gson.toJson(tenantIdList)).apply();
    }

    /** The user's tenant ids in the order the server sent them; empty when none are stored. */
    public List<String> getKeyUserTenantList() {
        String json = pref.getString(KEY_USER_TENANT_LIST, null);
        List<String> tenantIdList = json == null ? null
                : gson.<List<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return tenantIdList == null ? new ArrayList<String>() : tenantIdList;
    }

    public void setKeyUserAccessRole(String accessRole) {
        pref.edit().putString(KEY_USER_ACCESS_ROLE, accessRole).apply();
    }

    /** The stored access role, "" when none. */
    public String getKeyUserAccessRole() {
        return pref.getString(KEY_USER_ACCESS_ROLE, "");
    }

    public void setKeyUserReferCode(String referCode) {
        pref.edit().putString(KEY_USER_REFER_CODE, referCode).apply();
    }

    /** The user's refer code, or null when none is stored. */
    public String getKeyUserReferCode() {
        return pref.getString(KEY_USER_REFER_CODE, null);
    }

    /** Stores the shop chosen on the home screen (as JSON). */
    public void setCurrentShop(UserAuthZShop userAuthZShop) {
        pref.edit().putString(KEY_CURRENT_SHOP, gson.toJson(userAuthZShop)).apply();
    }

    /** The chosen shop, or a shop whose shopId is "" when none is chosen. */
    public UserAuthZShop getCurrentShop() {
        String json = pref.getString(KEY_CURRENT_SHOP, null);
        UserAuthZShop userAuthZShop = json == null ? null : gson.fromJson(json, UserAuthZShop.class);
        if (userAuthZShop == null) {
            userAuthZShop = new UserAuthZShop();
            userAuthZShop.shopId = "";
            userAuthZShop.retOrgId = "";
            userAuthZShop.shopName = "";
            userAuthZShop.shopLevel = "";
        }
        return userAuthZShop;
    }

    public void clearSession() {
        pref.edit().clear().apply();
    }
}
