package handlers;

import android.os.Handler;
import android.os.Looper;

/** A Handler that TaskRunner kind 24 sends message 1 to. */
public class MessageHandler extends Handler {
    public MessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
