package storage;

import eventqueue.EventQueueFile;
import java.io.File;
import java.io.IOException;

/** Opens an EventQueueFile of the given format version; enabled makes every change durable. */
public final class QueueFileBuilder {
    private final int version;
    private final File file;
    public boolean enabled;

    public QueueFileBuilder(int version, File file) {
        this.version = version;
        this.file = file;
    }

    public EventQueueFile build() throws IOException {
        return new EventQueueFile(file, version, enabled);
    }
}
