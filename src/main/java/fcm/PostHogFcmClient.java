package fcm;

import analytics.PostHogCore;

/** The PostHog client that takes Firebase Cloud Messaging push tokens. */
public class PostHogFcmClient extends PostHogCore {
    public volatile String pushToken;
    public volatile String projectId;

    public void registerPushToken(String token, String projectId) {
        this.pushToken = token;
        this.projectId = projectId;
        logger.log("Registered push token for Firebase project " + projectId + ".");
    }
}
