// Stand-in for Firebase Auth's FirebaseAuth (library not served by any registry): signs in with a
// phone credential made from a verification id issued by this stand-in's PhoneAuthProvider. The
// right code gives an AuthResult whose user is the number's FirebaseUser; an unknown verification
// id or a wrong code fails with FirebaseAuthInvalidCredentialsException. The returned Task is
// already complete; its listeners run on the main thread as with the real library.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        try {
            final FirebaseUser user = new FirebaseUser(PhoneAuthProvider.redeem(credential));
            currentUser = user;
            Log.i(TAG, "Signed in " + user.getPhoneNumber() + " as " + user.getUid());
            return Tasks.<AuthResult>forResult(() -> user);
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        if (currentUser != null) {
            Log.i(TAG, "Signed out " + currentUser.getUid());
            currentUser = null;
        }
    }
}
