package listeners;

/** Firebase Messaging's auto-init listener; active while auto-init is on. */
public final class TokenListener {
    public final Object messaging;
    private final boolean active;

    public TokenListener(Object messaging, boolean active) {
        this.messaging = messaging;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
