/*
 * Launch screen that decides where the user goes next. It subscribes the device to a global push
 * topic. For a user already marked logged in, it asks the server for a fresh secret and status,
 * saves them, and opens the main screen on success; any other user is sent to the login screen
 * after a short delay. A 401 reply clears all stored sessions and sends the user to login, while
 * other errors and the FAILED and BLOCKED statuses show a message and close the splash. The
 * activity finishes itself whenever it is paused, so it does not remain behind the screen it
 * opens.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.user.TretUserSecret;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Splash extends AppCompatActivity {
    private static String TAG = Splash.class.getSimpleName();
    /**
     * Set in onCreate and used afterwards by the response callback and setUserAccessRole, so
     * neither may run before onCreate.
     */
    private PreferManagerUser preferManagerUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The subscription runs asynchronously and its result is not checked; the flow
            // continues at once.
            FirebaseMessaging.getInstance().subscribeToTopic("tret_global");

            preferManagerUser = new PreferManagerUser(this);

            // Only a logged-in user triggers the network call; everyone else goes straight to
            // login.
            if (preferManagerUser.isUserLogin()) {
                getUserSecret();
            } else {
                try {
                    // Delays the login screen by 600 ms so the splash is briefly visible. The
                    // Handler is tied to the main looper, since onCreate runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
                            Splash.this.startActivity(mainIntent);
                            Splash.this.finish();
                        }
                    }, 600);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash once another activity comes to the front, so back
        // navigation does not return to it.
        finish();
    }

    private void getUserSecret() {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            // Sends the stored user id together with the fixed role string "retailer".
            Call<TretUserSecret> tretUserSecretCall = tretTaleAPI.postGetNewSecret(preferManagerUser.getKeyUserTretId(),"retailer");
            tretUserSecretCall.enqueue(new Callback<TretUserSecret>() {
                @Override
                public void onResponse(Call<TretUserSecret> call, Response<TretUserSecret> response) {

                    if (response.isSuccessful()) {
                        try {
                            Log.i(TAG, response.body().tretUserId);

                            // Every returned field is saved before branching, so later screens
                            // read the new secret, status, tenants and role from preferences.
                            preferManagerUser.setKeyUserTretId(response.body().tretUserId);
                            preferManagerUser.setKeyUserSecret(response.body().secret);
                            preferManagerUser.setKeyUserStatus(response.body().status);
                            preferManagerUser.setKeyUserTenantList(response.body().tenantIdList);
                            setUserAccessRole(response.body().userRoles);

                            // Branches on the status just stored; a value other than these three
                            // cases takes no action here.
                            switch (preferManagerUser.getKeyUserStatus()) {
                                case "SUCCEED": {
                                    Log.i(TAG, "successfully got the secret");
                                    Intent homeIntent = new Intent(Splash.this, MainActivity.class);
                                    // The authorisation list is converted to a String array and
                                    // passed under "userAuthZ", together with the changeLocation
                                    // flag, for MainActivity.
                                    String[] userAuthZList = response.body().userAuthZ.toArray(new String[0]);
                                    homeIntent.putExtra("userAuthZ",userAuthZList);
                                    homeIntent.putExtra("changeLocation",response.body().changeLocation);
                                    startActivity(homeIntent);
                                    break;
                                }
                                case "FAILED": {
                                    Log.i(TAG, "FAILED");
                                    Toast.makeText(Splash.this, "Sorry, failed to login", Toast.LENGTH_LONG).show();
                                    finish();
                                    break;
                                }
                                case "BLOCKED": {
                                    Toast.makeText(Splash.this, "Sorry, but you are blocked now.", Toast.LENGTH_SHORT).show();
                                    Log.i(TAG, "You are Blocked");
                                    finish();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A 401 means the stored credentials were rejected, so the local session
                        // is wiped and the login screen shown; any other error code just closes
                        // the splash.
                        if (response.code() == 401) {
                            try {
                                Toast toast = Toast.makeText(Splash.this, "Sorry, Unable to login. Please Login Again.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Log.i(TAG, "Unauthorised Access.");

                                invalidateUserLogout();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Toast toast = Toast.makeText(Splash.this, "Sorry, failed to connect.Please try again later.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Log.i(TAG, "Unknown error code");
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TretUserSecret> call, Throwable t) {
                    try {
                        Toast toast = Toast.makeText(Splash.this, "Sorry, failed to connect.Please try again later.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Log.i(TAG, "" + t.getMessage());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the user, OTP and universal preference stores and opens login in a new task with the
     * old task cleared, so back cannot return into the app. It acts only while the user is still
     * marked logged in, so a repeat call does nothing.
     */
    private void invalidateUserLogout() {
        try {
            PreferManagerUser preferManagerUser = new PreferManagerUser(this);
            PreferManagerOTP preferManagerOTP = new PreferManagerOTP(this);
            UniversalPreferManager universalPreferManager = new UniversalPreferManager(this);

            if (preferManagerUser.isUserLogin()) {
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                preferManagerUser.clearSession();
                preferManagerOTP.clearSession();
                universalPreferManager.clearSession();
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the highest-ranked role found, ranking Retailer below ADMIN below Super_ADMIN and
     * matching case-insensitively; roles outside these three are ignored. For example, ["admin",
     * "retailer"] ends with index 1 and stores "ADMIN", using the spelling from roleList rather
     * than the server's.
     */
    private void setUserAccessRole(ArrayList<String> userRoles) {
        String[] roleList = {"Retailer","ADMIN","Super_ADMIN"};
        int index = -1;
        for (String role : userRoles) {
            if (role.equalsIgnoreCase(roleList[0])) {
                // Each branch only ever raises the index, so the order of roles in the list does
                // not change the result.
                if (index < 0) {
                    index = 0;
                }
            }else if(role.equalsIgnoreCase(roleList[1])){
                if(index<1){
                    index = 1;
                }
            }else if(role.equalsIgnoreCase(roleList[2])){
                if(index < 2){
                    index = 2;
                }
            }
        }

        String userRole;
        // When no role is recognised, which includes an empty list, an empty string is stored.
        if(index == -1){
            userRole = "";
        }else {
            userRole = roleList[index];
        }

        preferManagerUser.setKeyUserAccessRole(userRole);
    }
}
