package app.dispatch;

import push.PushConfig;

/** What kind 0 of TaskRunner registers: the push settings of one PostHog FCM client. */
public final class PushRegistration {
    public final PushConfig config;

    public PushRegistration(PushConfig config) {
        this.config = config;
    }
}
