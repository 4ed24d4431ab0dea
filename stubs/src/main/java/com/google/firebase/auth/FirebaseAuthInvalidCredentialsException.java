// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (library not served by any
// registry): raised by this stand-in's PhoneAuthProvider for a malformed phone number and by
// FirebaseAuth.signInWithCredential for an unknown verification id or a wrong SMS code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
