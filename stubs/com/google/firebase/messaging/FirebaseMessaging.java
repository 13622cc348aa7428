package com.google.firebase.messaging;

import java.util.UUID;
import java.util.function.Consumer;
import mapping.ConnectivityMapper;

/**
 * Stand-in for Firebase Messaging (obfuscated), whose token service can't be had here: d() is the
 * instance, g() a token task that completes with a new random token, or with tokenError when one
 * is set, and m() starts a sync, counted in syncs.
 */
public class FirebaseMessaging {
    /** Stand-in for the token task: g(listener) calls the listener once the task completes. */
    public static final class TokenTask {
        public final String result;
        public final Exception exception;

        TokenTask(String result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        public void g(Consumer<TokenTask> listener) {
            listener.accept(this);
        }
    }

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public static ConnectivityMapper n;
    public static volatile Exception tokenError;
    public int syncs;

    public static FirebaseMessaging d() {
        return INSTANCE;
    }

    public TokenTask g() {
        Exception error = tokenError;
        return error != null ? new TokenTask(null, error) : new TokenTask(UUID.randomUUID().toString(), null);
    }

    public synchronized void m() {
        syncs++;
    }
}
