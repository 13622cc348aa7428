package eventqueue;

import analytics.PostHogCore;

/** A flush of the legacy event queue file of a PostHog client. */
public final class FlushRequest {
    public final PostHogCore core;
    public final BatchApi api;

    public FlushRequest(PostHogCore core) {
        this.core = core;
        this.api = new BatchApi(core);
    }

    /** Drops the entry the iterator just returned, logging why when there is an error. */
    public void removeEntry(ByteRowIterator iterator, Throwable error) {
        if (error != null) core.logger.log("Event is corrupted, removing it: " + error + ".");
        iterator.remove();
    }
}
