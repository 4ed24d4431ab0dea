/*
 * Posts a TretAppDevice for a given user id to the server without waiting for the answer. Each
 * call builds its own Retrofit client from BASE_URL, the Gson converter and the app's basic-auth
 * HTTP client. The caller gets nothing back, and the outcome only reaches the log.
 */
package com.tt.tr.tret.service;

import android.content.Context;
import android.util.Log;

import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.model.user.TretAppDevice;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers the app's device for a user with the server (postAppDeviceIdUser).
 */
public class SendDeviceId {
    private static String TAG = SendDeviceId.class.getSimpleName();

    /** Sends the registration; the raw answer is closed and the outcome only logged. */
    public static void sendRegistrationToServerWithTrillId(TretAppDevice tretAppDevice, Context context, String tretUserId) {
        try {
            // A new Retrofit instance is built on every call, so BASE_URL and the authenticated
            // client are read again each time.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(context))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            // enqueue returns at once and runs the request on a background thread; Retrofit on
            // Android delivers the callbacks on the main thread.
            tretTaleAPI.postAppDeviceIdUser(tretAppDevice, tretUserId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Whichever body the response carries is closed so its connection is released;
                    // the content itself is never read.
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    if (body != null) {
                        body.close();
                    }
                    // Only the HTTP status code is logged; a refused registration is not retried.
                    Log.i(TAG, "device registration for " + tretUserId + ": " + response.code());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "device registration failed", t);
                }
            });
        } catch (Exception e) {
            // Only errors raised while building or queueing the call end up here; network errors
            // go to onFailure instead.
            e.printStackTrace();
        }
    }
}
