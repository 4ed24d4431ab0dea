// Stand-in for Firebase Auth's FirebaseAuthException (library not served by any registry): the base
// of the Auth errors, made like the library's from an error code such as
// "ERROR_INVALID_VERIFICATION_CODE" and a message; the app reads only the message.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
    }
}
