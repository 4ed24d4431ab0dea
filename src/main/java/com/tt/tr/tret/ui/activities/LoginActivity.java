/*
 * Drives phone-number sign-in in two steps on a ViewPager: page 0 takes a mobile number and a
 * server address, and page 1 takes the one-time code. Firebase phone auth sends the code. The code
 * is then typed, filled in from a local broadcast, or skipped by instant verification, and the
 * resulting credential is signed in with FirebaseAuth. After sign-in, a freshly fetched ID token
 * and the user's profile fields are posted to the app server through Retrofit. The reply is stored
 * in preferences, and its status either opens MainActivity or shows an error. mVerificationId and
 * mResendToken only exist after onCodeSent runs. The show/hide progress-bar pairs also set and
 * clear a window-wide touch block.
 */
package com.tt.tr.tret.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.LoginPagerAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerDeviceId;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.user.TretAppDevice;
import com.tt.tr.tret.model.user.TretNewUserFootFall;
import com.tt.tr.tret.model.user.TretUserSecret;
import com.tt.tr.tret.service.SendDeviceId;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Page index 1 is the code-entry page: setStateCodeSent moves to it, and onBackPressed moves back
 * to page 0.
 */
public class LoginActivity extends AppCompatActivity {

    private static String TAG = "LoginActivity";

    private PreferManagerUser preferManagerUser;

    /**
     * Set from the refreshed ID token in successfullySignIn and copied into the request as
     * gIdToken just before the server call.
     */
    private String token;
    private FirebaseAuth mAuth;

    private ProgressBar progressBarLogin, progressBarOTP;
    private CountDownTimer countDownTimer;

    private AppCompatEditText mMobileNo;
    private CardView mVerifyOTP, mRequestOTP;
    private EditText otpField, ipAddress;
    private TextView waitingRequest;

    /**
     * One callback object serves both verifyPhoneNumber calls, so a first request and a resend
     * report through the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Stays null until onCodeSent runs; the verify button pairs it with the typed code in
     * getCredential.
     */
    private String mVerificationId;
    /**
     * Handed back to verifyPhoneNumber by resendVerificationCode so that Firebase treats the
     * resend as a resend for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PreferManagerOTP preferManagerOTP;
    /**
     * Set true once verifyPhoneNumber is called, false on completion or failure, and carried
     * across recreation through KEY_VERIFY_IN_PROGRESS.
     */
    private boolean mVerificationInProgress = false;

    private ViewPager viewPager;
    private LoginPagerAdapter adapter;
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private Handler handler;
    private Runnable runnable;

    /**
     * Copies the "otp" extra of an "otp_send" local broadcast into the code field; it is
     * registered in onResume and unregistered in onPause, so it only fills the field while the
     * activity is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action throws here; the catch below only logs it.
                if (intent.getAction().equalsIgnoreCase("otp_send")) {
                    String data = intent.getStringExtra("otp");
                    otpField.setText(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);

            // Restores the verification flag before the rest of setup runs.
            if (savedInstanceState != null) {
                onRestoreInstanceState(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            preferManagerUser = new PreferManagerUser(this);
            preferManagerOTP = new PreferManagerOTP(this);
            progressBarLogin = findViewById(R.id.progressBarLogin);
            progressBarOTP = findViewById(R.id.progressBarOTP);
            // mAuth must be set before any credential reaches signInWithPhoneAuthCredential.
            mAuth = FirebaseAuth.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Firebase calls exactly one of these outcomes per request: instant completion,
            // failure, or code sent; a sent code may still be followed by automatic completion.
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    try {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        // Firebase produced the credential itself, so the user never has to tap
                        // verify.
                        mVerificationInProgress = false;

                        // The field is filled first, then the OTP bar blocks touches while sign-in
                        // runs asynchronously.
                        verificationSuccess(credential);
                        showProgressBarOTP();
                        // Update the UI and attempt sign in with the phone credential
                        signInWithPhoneAuthCredential(credential);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    try {
                        Log.w(TAG, "onVerificationFailed", e);
                        mVerificationInProgress = false;

                        // A bad number marks the mobile field and a quota error shows a toast;
                        // every failure, including other kinds, then hides both bars and lifts the
                        // touch block in verificationFailed.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            mMobileNo.setError("Invalid phone number.");
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Toast.makeText(LoginActivity.this, "Quota Exceeded", Toast.LENGTH_SHORT).show();
                        }

                        verificationFailed();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    try {
                        Log.d(TAG, "onCodeSent:" + verificationId);

                        // Kept for the verify button (id) and for the resend link (token); a
                        // resend overwrites both with the new values.
                        mVerificationId = verificationId;
                        mResendToken = token;

                        // Both bars are hidden because this callback follows either a first
                        // request (login bar) or a resend (OTP bar).
                        hideProgressBarLogin();
                        hideProgressBarOTP();
                        // Also starts the 60-second resend countdown, which replaces any earlier
                        // timer field value.
                        setStateCodeSent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            viewPager = findViewById(R.id.loginViewPager);
            mMobileNo = findViewById(R.id.mobile_no);
            ipAddress = findViewById(R.id.ipAddress);

            mMobileNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            otpField = findViewById(R.id.otp_field);
            mRequestOTP = findViewById(R.id.sign_in_button);
            mRequestOTP.setOnClickListener(new View.OnClickListener() {
                // Each tap copies the typed server address into the static BASE_URL before
                // validating, so confirmedSignInRegisterOnServer later builds Retrofit from the
                // address typed at request time.
                @Override
                public void onClick(View v) {
                    // Request Otp Button
                    ServerLinkConstants.BASE_URL = ipAddress.getText().toString();
                    Log.i(TAG,"created IP "+ipAddress.getText().toString());
                    validationMobile();
                }
            });

            mVerifyOTP = findViewById(R.id.verify_otp_button);

            mVerifyOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty code is rejected locally; any other text goes to Firebase, which
                    // decides whether it matches.
                    String verificationCode = otpField.getText().toString();

                    if (TextUtils.isEmpty(verificationCode)) {
                        otpField.setError("Cannot be empty.");
                        return;
                    }

                    verifyPhoneNumberWithCode(mVerificationId, verificationCode);
                }
            });

            waitingRequest = findViewById(R.id.waitingText);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adapter = new LoginPagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only the in-progress flag is saved; the verification id and resend token are not put
            // in the bundle.
            outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // On the code page, back returns to the number page and stops the countdown instead of
            // leaving the activity.
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
                countDownTimer.cancel();
            } else
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // LocalBroadcastManager only delivers broadcasts sent through it within this process,
            // not system-wide broadcasts.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp_send"));
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Unregistered here to pair with the registration in onResume.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer only exists once a code has been sent, hence the null check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request code 101 closes this activity as well.
        if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only emptiness is checked; the trimmed number is stored and prefixed with "+91", so "12345"
     * becomes "+9112345" before verification starts.
     */
    private void validationMobile() {

        try {

            String mobileNo = mMobileNo.getText().toString().trim();

            Log.i(TAG, "" + mobileNo);

            // A failed check focuses the offending field instead of starting verification.
            boolean cancel = false;
            View focusView = null;

            if (TextUtils.isEmpty(mobileNo)) {
                mMobileNo.setError("Invalid phone number.");
                focusView = mMobileNo;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first invalid form field.
                focusView.requestFocus();
            } else {

                // Stored so that setAndSendAppDeviceId can read the number after the server
                // replies.
                preferManagerOTP.setMobileNumber(mobileNo);

                String phoneNumberCountryCode = "+91" + mobileNo;
                startPhoneNumberVerification(phoneNumberCountryCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the verified user to the server and routes on the returned status; it runs only after
     * Firebase sign-in and token refresh have both succeeded.
     */
    private void confirmedSignInRegisterOnServer(TretNewUserFootFall tretSignUpUser) {
        try {
            // The code stage is over, so the resend countdown is stopped before the network call.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Retrofit is built on each call so that it reads BASE_URL as it stands now. Retrofit
            // rejects a malformed base URL, or one with a path but no trailing "/", by throwing;
            // the catch below then fails the login as onFailure does.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            // The footfall object is serialized as the request body by the Gson converter; the
            // reply is parsed into TretUserSecret.
            Call<TretUserSecret> call = tretTaleAPI.userFootFall(tretSignUpUser);

            call.enqueue(new Callback<TretUserSecret>() {
                @Override
                public void onResponse(Call<TretUserSecret> call, Response<TretUserSecret> response) {
                    try {
                        // Only a 2xx response has a body to read; each field below is read from
                        // response.body() again.
                        if (response.isSuccessful()) {
                            Log.i(TAG, "" + response.body().tretUserId);

                            // Id, secret, status and tenant list are stored before the status
                            // check, so FAILED and BLOCKED replies also write them.
                            preferManagerUser.setKeyUserTretId(response.body().tretUserId);
                            preferManagerUser.setKeyUserSecret(response.body().secret);
                            preferManagerUser.setKeyUserStatus(response.body().status);
                            preferManagerUser.setKeyUserTenantList(response.body().tenantIdList);
                            setUserAccessRole(response.body().userRoles); /* Save the user access role */

                            // The device registration is sent for every successful response,
                            // whatever the status.
                            setAndSendAppDeviceId(response.body().tretUserId);/* SEND App Device Id to server */

                            // Read back from preferences, so Crashlytics gets the id just stored.
                            FirebaseCrashlytics.getInstance().setUserId(preferManagerUser.getKeyUserTretId());

                            // Matching is exact and case-sensitive; any value other than the three
                            // listed falls to default and does nothing.
                            switch (preferManagerUser.getKeyUserStatus()) {
                                case "FAILED":
                                    hideProgressBarLogin();
                                    hideProgressBarOTP();
                                    Toast.makeText(LoginActivity.this, "Login Failed", Toast.LENGTH_SHORT).show();
                                    Log.i(TAG, "FAILED");
                                    break;
                                case "BLOCKED":
                                    hideProgressBarLogin();
                                    hideProgressBarOTP();
                                    Toast.makeText(LoginActivity.this, "Sorry, but you are blocked now.", Toast.LENGTH_SHORT).show();
                                    Log.i(TAG, "You are Blocked");
                                    break;
                                case "SUCCEED":
                                    // The role list goes to MainActivity as a String array,
                                    // together with the changeLocation value from the reply.
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.putExtra("userAuthZ", response.body().userAuthZ.toArray(new String[0]));
                                    intent.putExtra("changeLocation", response.body().changeLocation);
                                    startActivity(intent);
                                    // The login flag is set before finish, so it is already stored
                                    // when this activity leaves the back stack.
                                    preferManagerUser.setUserLogin(true);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A non-2xx HTTP reply: bars are hidden and a fetch error is shown.
                            hideProgressBarLogin();
                            hideProgressBarOTP();
                            Toast.makeText(LoginActivity.this, "Sorry, failed to fetch.", Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "Failed to fetch Data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<TretUserSecret> call, Throwable t) {
                    try {
                        Toast.makeText(LoginActivity.this, "failed to connect to the server !", Toast.LENGTH_SHORT).show();
                        hideProgressBarLogin();
                        hideProgressBarOTP();
                        Log.i(TAG, "" + t.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Covers errors thrown while building the client or enqueuing, and gives the same
            // user-visible result as onFailure.
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, "failed to connect to the server !", Toast.LENGTH_SHORT).show();
            hideProgressBarLogin();
            hideProgressBarOTP();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 is handled, and the result is logged without changing any state.
        if (requestCode == 200) {
            try {
                // An empty grantResults array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Log.i("Permission", "Message permission has now been granted. Showing result.");
                } else {
                    // Permission Denied
                    Log.i("Permission", "Message permission was NOT granted.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a TretAppDevice from the stored mobile number and user id and the saved app device
     * id, using empty strings for missing values, then sends it through SendDeviceId.
     */
    private void setAndSendAppDeviceId(String tretUserId) {

        try {
            PreferManagerDeviceId preferManagerDeviceId = new PreferManagerDeviceId(LoginActivity.this);

            TretAppDevice tretAppDevice = new TretAppDevice();

            if (preferManagerOTP.getMobileNumber() != null) {
                tretAppDevice.mobileNo = preferManagerOTP.getMobileNumber();
            } else {
                tretAppDevice.mobileNo = "";
            }

            // onResponse stores this same id just before calling here, so the argument is only
            // used when the preference read returns null.
            if (preferManagerUser.getKeyUserTretId() != null) {
                tretAppDevice.tretUserId = preferManagerUser.getKeyUserTretId();
            } else {
                tretAppDevice.tretUserId = tretUserId;
            }

            // Both branches send the registration; they differ only in whether appDeviceId is the
            // saved value or "".
            if (preferManagerDeviceId.getKeyAppDeviceId() != null) {
                tretAppDevice.appDeviceId = preferManagerDeviceId.getKeyAppDeviceId();

                SendDeviceId.sendRegistrationToServerWithTrillId(tretAppDevice, LoginActivity.this, tretUserId);
            } else {
                tretAppDevice.appDeviceId = "";
                SendDeviceId.sendRegistrationToServerWithTrillId(tretAppDevice, LoginActivity.this, tretUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a 60-second countdown on the waiting text, then turns that text into a resend link.
     */
    private void startTimerForResend() {

        try {
            // Removes any earlier resend listener, so the text cannot be tapped during the
            // countdown.
            waitingRequest.setOnClickListener(null);

            // 60000 ms in total with a tick every 1000 ms.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, e.g. 45300 ms gives 45 and the text "wait 0:45".
                    long lastSec = millisUntilFinished / 1000;
                    waitingRequest.setText("Didn't receive otp? wait 0:" + lastSec);
                }

                @Override
                public void onFinish() {
                    // The link only becomes active once the full countdown has finished.
                    waitingRequest.setText("Request Again ?");
                    waitingRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "Send the code to : " + mMobileNo.getText().toString());
                            // The number is rebuilt from the field at tap time with the same "+91"
                            // prefix, so an edited field changes where the resend goes.
                            resendVerificationCode("+91" + mMobileNo.getText().toString().trim(), mResendToken);
                            Toast.makeText(LoginActivity.this, "Requesting OTP", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            countDownTimer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Firebase verification for a number that already has its prefix; the outcome arrives
     * later through mCallbacks.
     */
    private void startPhoneNumberVerification(String phoneNumber) {

        try {
            // Touches stay blocked until one of the callbacks hides the bar.
            showProgressBarLogin();

            // The 60-second timeout is passed to Firebase along with this activity, to which the
            // callbacks are bound.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks

            // Set after the request has been handed to Firebase; a callback may later reset it to
            // false.
            mVerificationInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the stored verification id and the typed code into a credential and signs in with it.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        try {
            showProgressBarOTP();
            // The code is not checked here; a wrong code shows up as a failed sign-in task.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhoneAuthCredential(credential);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as startPhoneNumberVerification, but it passes the resend token and uses the
     * OTP bar instead of the login bar.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {

        try {
            // The OTP bar is hidden again by onCodeSent or verificationFailed.
            showProgressBarOTP();

            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks,         // OnVerificationStateChangedCallbacks
                    token);             // ForceResendingToken from callbacks
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared sign-in step for auto-verified and typed codes; the listener is bound to this
     * activity.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");

                                // Only a successful task carries a result, and its user is handed
                                // on to fetch a token.
                                FirebaseUser user = task.getResult().getUser();

                                successfullySignIn(user);

                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // Every failure hides the bars and lifts the touch block; only a
                                // wrong code also marks the field.
                                hideProgressBarLogin();
                                hideProgressBarOTP();
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                    otpField.setError("Invalid code.");
                                }

                                Toast.makeText(LoginActivity.this, "Sign In Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signOut() {

        try {
            mAuth.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common failure cleanup: hide both bars, which also lifts the touch block, and show a generic
     * toast.
     */
    private void verificationFailed() {

        try {
            hideProgressBarLogin();
            hideProgressBarOTP();
            Toast.makeText(this, "Verification failed, Make sure OTP is correct", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the auto-read SMS code in the field, or a placeholder when the credential has no SMS
     * code; a null credential leaves the field as it is.
     */
    private void verificationSuccess(PhoneAuthCredential credential) {

        try {
            if (credential != null)
                if (credential.getSmsCode() != null) {
                    otpField.setText(credential.getSmsCode());
                } else {
                    otpField.setText("Instant Verification");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStateCodeSent() {

        try {
            // Move to the OTP page and start timer for resend button.
            viewPager.setCurrentItem(1);
            startTimerForResend();
            // The toast shows the number as typed, without the "+91" prefix, centred on screen.
            Toast toast = Toast.makeText(this, "Code Sent to " + mMobileNo.getText().toString(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh ID token for the signed-in user, builds the server request from the user's
     * profile, and passes it to confirmedSignInRegisterOnServer.
     */
    private void successfullySignIn(FirebaseUser user) {

        try {
            // A null user ends the flow here with the bars hidden.
            if (user == null) {
                hideProgressBarLogin();
                hideProgressBarOTP();
                Toast.makeText(this, "No SignIn user found", Toast.LENGTH_SHORT).show();
            } else {

                // true forces a token refresh instead of returning a cached token.
                user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            try {
                                token = task.getResult().getToken();
                                Log.i(TAG, "Firebase Token received");

                                Log.i(TAG, " signed In : " +
                                        "\nName :" + user.getDisplayName() +
                                        "\nEmail :" + user.getEmail() +
                                        "\nPhone Number:" + user.getPhoneNumber() +
                                        "\nProviderId :" + user.getProviderId() +
                                        "\nUid :" + user.getUid() +
                                        "\nPhoto UrI :" + user.getPhotoUrl());

                                // Missing profile fields become "" so each one is sent as a
                                // string; Gson's default settings would drop null fields from the
                                // JSON.
                                TretNewUserFootFall tretNewUserFootFall = new TretNewUserFootFall();

                                // The number goes without its prefix, and the prefix is sent
                                // separately in countryCode.
                                tretNewUserFootFall.mobileNo = mMobileNo.getText().toString().trim();
                                tretNewUserFootFall.countryCode = "+91";
                                tretNewUserFootFall.userType = "retailer";
                                tretNewUserFootFall.userDisplayName = user.getDisplayName() != null ? user.getDisplayName() : "";
                                tretNewUserFootFall.userEmail = user.getEmail() != null ? user.getEmail() : "";
                                tretNewUserFootFall.providerId = user.getProviderId() != null ? user.getProviderId() : "";
                                tretNewUserFootFall.gUid = user.getUid() != null ? user.getUid() : "";
                                tretNewUserFootFall.photoUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
                                tretNewUserFootFall.verfStatus = "VERIFIED";

                                // Logged before the ID token is set, so the token stays out of the log.
                                Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(tretNewUserFootFall));
                                tretNewUserFootFall.gIdToken = token;

                                confirmedSignInRegisterOnServer(tretNewUserFootFall);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // A token failure hides both bars and logs; no toast is shown.
                            try {
                                hideProgressBarLogin();
                                hideProgressBarOTP();

                                Log.i(TAG, "Failed");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on the whole window; both show methods set it and both
     * hide methods clear it, so hiding either bar re-enables touch even while the other bar is
     * still visible.
     */
    void showProgressBarLogin() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBarLogin.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
     */
    void hideProgressBarLogin() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBarLogin.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showProgressBarOTP() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBarOTP.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideProgressBarOTP() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBarOTP.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the highest role found, ranked Retailer < ADMIN < Super_ADMIN, and stores "" when
     * none match.
     */
    private void setUserAccessRole(ArrayList<String> userRoles) {
        int accessRole = -1;
        String[] userRoleAccess = {"Retailer", "ADMIN", "Super_ADMIN"};
        // Matching ignores case and unknown roles are skipped; e.g. ["admin","retailer"] sets 1 at
        // "admin", and "retailer" cannot lower it back to 0.
        for (String x : userRoles) {
            if (x.equalsIgnoreCase(userRoleAccess[0])) {
                if (accessRole < 0)
                    accessRole = 0;
            } else if (x.equalsIgnoreCase(userRoleAccess[1])) {
                if (accessRole < 1)
                    accessRole = 1;
            } else if (x.equalsIgnoreCase(userRoleAccess[2])) {
                if (accessRole < 2)
                    accessRole = 2;
            }
        }
        // The stored name uses the array's spelling, so "admin" is saved as "ADMIN".
        preferManagerUser.setKeyUserAccessRole(accessRole == -1 ? "" : userRoleAccess[accessRole]);
    }
}
