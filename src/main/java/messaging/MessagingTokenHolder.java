package messaging;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The messaging instance and its auto-init setting: whether a token is synced without being asked.
 */
public final class MessagingTokenHolder {
    public final FirebaseMessaging messaging;
    private final boolean autoInitEnabled;

    public MessagingTokenHolder(FirebaseMessaging messaging, boolean autoInitEnabled) {
        this.messaging = messaging;
        this.autoInitEnabled = autoInitEnabled;
    }

    public boolean isEnabled() {
        return autoInitEnabled;
    }
}
