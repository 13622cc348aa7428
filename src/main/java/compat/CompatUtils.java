/*
 * Helpers for loading the emoji font. They trim trace section names, map a content URI's file into
 * memory, find the emoji entry in an OpenType font's meta table, and close a resource without
 * losing an earlier error.
 */
package compat;

import android.content.Context;
import android.net.Uri;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class CompatUtils {
    private static final int META = 0x6d657461; // "meta"
    private static final int EMOJI = 0x456d6a69; // "Emji"

    private CompatUtils() {}

    /** Trace section names are limited to 127 characters. */
    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    /** Maps the file behind uri read-only, or returns null when it can't be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        // A stream that isn't a FileInputStream fails the cast, and a null stream fails at
        // getChannel; both are RuntimeExceptions, so the result is null.
        try (FileInputStream input = (FileInputStream) context.getContentResolver().openInputStream(uri)) {
            FileChannel channel = input.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Returns the emoji metadata entry of the font's OpenType meta table. */
    public static byte[] readMetadata(MappedByteBuffer font) throws IOException {
        // numTables sits at offset 4 of the font header. Table records start at 12 and take 16
        // bytes each, with the table offset at byte 8, so record 2 starts at 44.
        int tables = font.getShort(4) & 0xffff;
        for (int i = 0; i < tables; i++) {
            int record = 12 + 16 * i;
            if (font.getInt(record) != META) continue;
            int meta = font.getInt(record + 8);
            // In the meta table, the map count is at 12 and maps start at 16, 12 bytes each: tag,
            // offset from the table start, then length.
            int maps = font.getInt(meta + 12);
            for (int j = 0; j < maps; j++) {
                int map = meta + 16 + 12 * j;
                if (font.getInt(map) != EMOJI) continue;
                byte[] data = new byte[font.getInt(map + 8)];
                ((ByteBuffer) font.duplicate().position(meta + font.getInt(map + 4))).get(data);
                return data;
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    public static void closeWithCause(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable error) {
            // The close failure becomes a suppressed exception of cause, so cause stays the one
            // that is reported.
            cause.addSuppressed(error);
        }
    }
}
