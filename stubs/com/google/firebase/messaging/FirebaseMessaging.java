package com.google.firebase.messaging;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for Firebase Messaging, whose token service can't be had here: getToken() is a token
 * task that completes with a new random token, or with tokenError when one is set, and
 * startSyncIfNecessary() starts a sync, counted in syncs.
 */
public class FirebaseMessaging {
    /** Stand-in for the token task: addOnCompleteListener calls the listener once the task completes. */
    public static final class TokenTask {
        public final String result;
        public final Exception exception;

        TokenTask(String result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        public void addOnCompleteListener(Consumer<TokenTask> listener) {
            listener.accept(this);
        }
    }

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public static volatile Exception tokenError;
    public int syncs;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public TokenTask getToken() {
        Exception error = tokenError;
        return error != null ? new TokenTask(null, error) : new TokenTask(UUID.randomUUID().toString(), null);
    }

    public synchronized void startSyncIfNecessary() {
        syncs++;
    }
}
