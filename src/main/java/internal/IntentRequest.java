package internal;

import android.content.Intent;
import support.MethodResult;

/** An intent handed to the messaging service, with the result its sender waits on. */
public final class IntentRequest {
    public final Intent intent;
    public final MethodResult result = new MethodResult();

    public IntentRequest(Intent intent) {
        this.intent = intent;
    }
}
