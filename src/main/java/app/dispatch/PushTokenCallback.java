package app.dispatch;

import fcm.PostHogFcmClient;

/** Hands a push token that Firebase produced to the registration's PostHog FCM client. */
public final class PushTokenCallback {
    public final int kind;
    public final PushRegistration registration;

    public PushTokenCallback(int kind, PushRegistration registration) {
        this.kind = kind;
        this.registration = registration;
    }

    public void onToken(String token, String projectId) {
        ((PostHogFcmClient) registration.config.client).registerPushToken(token, projectId);
    }
}
