// Stand-in for Firebase Auth's FirebaseAuthException (library not served by any registry): the base
// of the Auth errors, carrying an error code such as "ERROR_INVALID_VERIFICATION_CODE" next to the
// message, as FirebaseAuthInvalidCredentialsException needs.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
