package app.dispatch;

/** Tells whether the device is online; supplied by the caller. */
public interface NetworkStatus {
    boolean isConnected();
}
