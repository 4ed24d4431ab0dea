// Stand-in for Firebase Auth's GetTokenResult (library not served by any registry): the ID token
// handed out by this stand-in's FirebaseUser.getIdToken.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
