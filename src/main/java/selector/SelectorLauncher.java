package selector;

import credentials.SelectorRequest;

/** Launches the credential selector UI for its caller. */
public final class SelectorLauncher {
    private final SelectorRequest.Callback callback;

    public SelectorLauncher(SelectorRequest.Callback callback) {
        this.callback = callback;
    }

    public SelectorRequest.Callback getCallback() {
        return callback;
    }
}
