// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (library not served by any registry):
// there is no push service behind it, so subscribeToTopic logs the topic (tag "FirebaseMessaging")
// and answers with a completed Task.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "Subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
