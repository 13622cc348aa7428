/*
 * Walks the queue's entries list by index; a removal through the iterator rewrites the queue file.
 */
package eventqueue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

/** Iterates the entries of a queue file; remove() drops the entry next() returned. */
public final class ByteRowIterator implements Iterator<byte[]> {
    private final EventQueueFile queue;
    private int index;

    public ByteRowIterator(EventQueueFile queue) {
        this.queue = queue;
    }

    @Override
    public boolean hasNext() {
        return index < queue.entries.size();
    }

    @Override
    public byte[] next() {
        return queue.entries.get(index++);
    }

    @Override
    public void remove() {
        try {
            // Steps back onto the entry that next() returned. Later entries shift down, so after
            // removing entry 0 the index is 0 and next() returns the former entry 1; calling
            // remove before next() fails.
            queue.remove(--index);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
