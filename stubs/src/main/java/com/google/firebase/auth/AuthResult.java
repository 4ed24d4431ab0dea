// Stand-in for Firebase Auth's AuthResult (library not served by any registry): the result of a
// successful FirebaseAuth.signInWithCredential, giving the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
