package session;

/** Refreshes the session; supplied by the caller. */
public interface DelayedRefresher {
    void refresh();
}
