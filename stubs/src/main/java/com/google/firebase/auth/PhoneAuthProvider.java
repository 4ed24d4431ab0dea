// Stand-in for Firebase Auth's PhoneAuthProvider (library not served by any registry): phone
// number verification by one-time code. No SMS is sent: verifyPhoneNumber makes a fresh
// verification id and a random 6-digit code and logs the code (tag "PhoneAuthProvider"), where a
// test or a person running the app against the server replacement reads it. onCodeSent (or
// onVerificationFailed) is answered on the main thread. There is no SMS auto-retrieval, so
// onVerificationCompleted is never called and the timeout passed in has nothing to wait for.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";

    /** E.164: a "+", then 7 to 15 digits not starting with 0. */
    private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{6,14}");

    /** Resends allowed on one chain of ForceResendingTokens before the quota error. */
    private static final int MAX_RESENDS = 5;

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Pending verifications: verification id to the number and code sent for it. */
    private static final Map<String, String[]> PENDING = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        sendCode(phoneNumber, callbacks, 0);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        sendCode(phoneNumber, callbacks, forceResendingToken == null ? 0 : forceResendingToken.resends + 1);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("A phone credential needs a verification id and an SMS code");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number the credential's verification id was issued for, when its code matches; a verification id is good for one sign-in. */
    static String redeem(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] pending = PENDING.get(credential.getVerificationId());
        if (pending == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!pending[1].equals(credential.getSmsCode())) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The SMS verification code used to create the phone auth credential is invalid.");
        }
        PENDING.remove(credential.getVerificationId());
        return pending[0];
    }

    private void sendCode(final String phoneNumber, final OnVerificationStateChangedCallbacks callbacks,
                          int resends) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            main.post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        if (resends > MAX_RESENDS) {
            final FirebaseException error = new FirebaseTooManyRequestsException(
                    "Too many codes requested for " + phoneNumber + ". Try again later.");
            main.post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        PENDING.put(verificationId, new String[]{phoneNumber, code});
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code);
        final ForceResendingToken token = new ForceResendingToken(resends);
        main.post(() -> callbacks.onCodeSent(verificationId, token));
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }

    /** Handed to onCodeSent; passing it back to verifyPhoneNumber asks for a fresh code. */
    public static class ForceResendingToken {

        private final int resends;

        ForceResendingToken(int resends) {
            this.resends = resends;
        }
    }
}
