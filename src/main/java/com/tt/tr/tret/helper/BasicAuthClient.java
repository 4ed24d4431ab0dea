package com.tt.tr.tret.helper;

import android.content.Context;

import com.tt.tr.tret.BuildConfig;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient for the API calls. Once the user is logged in it sends the stored
 * tretUserId and secret as HTTP Basic credentials; before that it sends the app's own key pair
 * (BuildConfig.TK / BuildConfig.TP). The credentials are read when the client is built, so a
 * client built after a new secret is stored sends the new one.
 */
public class BasicAuthClient {

    public OkHttpClient getClient(Context context) {
        PreferManagerUser preferManagerUser = new PreferManagerUser(context);

        String user = BuildConfig.TK;
        String password = BuildConfig.TP;
        if (preferManagerUser.isUserLogin()) {
            user = preferManagerUser.getKeyUserTretId();
            password = preferManagerUser.getKeyUserSecret();
        }

        return new OkHttpClient.Builder()
                .addInterceptor(new BasicAuthInterceptor(user, password))
                .build();
    }
}
