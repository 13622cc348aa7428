package credentials;

import errors.SelectorException;

/** A request to show the credential selector. */
public class SelectorRequest {
    /** Told when the selector fails; supplied by the caller. */
    public interface Callback {
        void onError(SelectorException error);
    }

    private final Callback callback;

    public SelectorRequest(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
