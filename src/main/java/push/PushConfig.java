package push;

import fcm.PostHogFcmClient;

/** Push settings of a PostHog FCM client. */
public final class PushConfig {
    public final PostHogFcmClient client;
    public String messagingClassName = "com.google.firebase.messaging.FirebaseMessaging";

    public PushConfig(PostHogFcmClient client) {
        this.client = client;
    }
}
