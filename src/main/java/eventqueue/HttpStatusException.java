package eventqueue;

import java.io.IOException;

/** An HTTP error status answered by the PostHog host. */
public class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
