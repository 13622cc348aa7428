/*
 * Handles completion of a Firebase token request. A failed task is logged through the logger of
 * the config's FCM client. A successful task's token goes, with this listener's project id, to the
 * callback, which records both on the registration's client.
 */
package app.dispatch;

import analytics.LogFormat;
import com.google.firebase.messaging.FirebaseMessaging;
import fcm.PostHogFcmClient;
import java.util.function.Consumer;
import push.PushConfig;

/** Completion listener of Firebase's token task: passes the token on, or logs the failure. */
public final class PushTokenListener implements Consumer<FirebaseMessaging.TokenTask> {
    public final PushTokenCallback callback;
    public final String projectId;
    public final PushConfig config;
    public final int kind;

    public PushTokenListener(PushTokenCallback callback, String projectId, PushConfig config, int kind) {
        this.callback = callback;
        this.projectId = projectId;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void accept(FirebaseMessaging.TokenTask task) {
        // The exception is checked first, so a failed task's result is never read.
        if (task.exception != null) {
            // This logs, for example, "Failed to get Firebase push token: " followed by the error
            // and a period; config.client must be a PostHogFcmClient, or the cast throws.
            LogFormat.logFailure("Failed to get Firebase push token: ", task.exception, '.', ((PostHogFcmClient) config.client).logger);
        } else {
            callback.onToken(task.result, projectId);
        }
    }
}
