package connectivity;

import android.net.ConnectivityManager;
import bridge.EventSinkAdapter;

/** A request to tell the sink which connections are active now. */
public final class ConnectivityCheck {
    public static final class Source {
        public final ConnectivityManager manager;

        public Source(ConnectivityManager manager) {
            this.manager = manager;
        }
    }

    public final EventSinkAdapter sink;
    public final Source source;

    public ConnectivityCheck(EventSinkAdapter sink, Source source) {
        this.sink = sink;
        this.source = source;
    }
}
