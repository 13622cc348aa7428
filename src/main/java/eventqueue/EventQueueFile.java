/*
 * Keeps a queue of byte entries in memory and mirrors it to a file. The constructor loads the
 * file, and each add or remove rewrites the whole file from the list and updates size.
 * ByteRowIterator works on the same entries list through the package-private remove(int).
 */
package eventqueue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A file of byte entries: a format version, then each entry as its length and its bytes. Every
 * change rewrites the file; a durable queue also forces it to disk.
 */
public final class EventQueueFile {
    private final RandomAccessFile file;
    private final int version;
    private final boolean durable;
    final List<byte[]> entries = new ArrayList<>();
    public int size;

    public EventQueueFile(File path, int version, boolean durable) throws IOException {
        this.file = new RandomAccessFile(path, "rw");
        this.version = version;
        this.durable = durable;
        // A new or empty file gets only the version header, so a later open finds a version to
        // check.
        if (file.length() == 0) {
            write();
            return;
        }
        int found = file.readInt();
        if (found != version) throw new IOException("Unsupported queue file version " + found);
        while (file.getFilePointer() < file.length()) {
            // The version and the lengths are big-endian ints on both the read and write sides; a
            // file cut short makes readFully throw EOFException.
            byte[] entry = new byte[file.readInt()];
            file.readFully(entry);
            entries.add(entry);
        }
        size = entries.size();
    }

    public void add(byte[] entry) throws IOException {
        entries.add(entry);
        write();
    }

    /** Drops the head entry. */
    public void remove() throws IOException {
        if (entries.isEmpty()) throw new NoSuchElementException();
        remove(0);
    }

    void remove(int index) throws IOException {
        entries.remove(index);
        write();
    }

    private void write() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(version);
        for (byte[] entry : entries) {
            out.writeInt(entry.length);
            out.write(entry);
        }
        file.seek(0);
        file.write(bytes.toByteArray());
        // Truncates bytes left over from longer earlier contents; for example, a single 3-byte
        // entry gives 4 + 4 + 3 = 11 bytes.
        file.setLength(bytes.size());
        if (durable) file.getFD().sync();
        size = entries.size();
    }

    public void close() throws IOException {
        file.close();
    }
}
