/*
 * Wraps one TokenListener in a final field set at construction.
 */
package internal;

import listeners.TokenListener;

public final class ListenerKey {
    public final TokenListener listener;

    public ListenerKey(TokenListener listener) {
        this.listener = listener;
    }
}
