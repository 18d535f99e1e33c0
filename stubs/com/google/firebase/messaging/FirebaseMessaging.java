// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which needs Google Play services and
// a Firebase project. It only records the token syncs it was asked to start.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public int tokenSyncsStarted;

    /**
     * Starts a token sync.
     */
    public void m() {
        tokenSyncsStarted++;
    }
}
