package selector;

import credentials.SelectorRequest;

/** Launches the credential selector UI for its caller. */
public final class SelectorLauncher extends SelectorRequest {
    public SelectorLauncher(SelectorRequest.Callback callback) {
        super(callback);
    }
}
