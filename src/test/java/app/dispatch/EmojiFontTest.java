/*
 * Tests the font loader that TaskRunner kind 14 runs, which reports to its callback either the
 * typeface with its meta data or a failure message. font writes a small font file into the
 * temporary folder, and load runs a loader whose provider returns the given status and URI. Every
 * outcome goes into the shared outcomes list, so the checks index into it in run order.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.net.Uri;
import callbacks.LoaderCallback;
import emoji.FontLoader;
import fonts.FontResult;
import internal.MetadataStore;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiFontTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Object> outcomes = new ArrayList<>();
    private final LoaderCallback callback = new LoaderCallback() {
        @Override
        public void onLoaded(MetadataStore metadata) {
            outcomes.add(metadata);
        }

        @Override
        public void onFailed(Throwable error) {
            outcomes.add(error.getMessage());
        }
    };

    /** An OpenType table directory whose meta table holds the given data under tag. */
    private Uri font(String tag, byte[] data) throws Exception {
        File file = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(0x00010000);
            out.writeShort(1);
            out.write(new byte[6]);
            out.writeBytes("meta");
            out.writeInt(0);
            // Offset 28 is the 12 header bytes plus this 16-byte record; the table's length is its
            // own 28-byte header plus the data.
            out.writeInt(28);
            out.writeInt(28 + data.length);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeBytes(tag);
            // The data starts 28 bytes into the meta table: 16 fixed bytes plus this 12-byte
            // entry.
            out.writeInt(28);
            out.writeInt(data.length);
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    private FontLoader load(int status, Uri uri) {
        FontLoader loader = new FontLoader(RuntimeEnvironment.getApplication(), context -> new FontResult(status, uri), callback);
        new TaskRunner(14, loader).run();
        // After a run, the loader's callback field must be null.
        assertNull(loader.callback);
        return loader;
    }

    @Test
    public void fontLoadsWithItsMetadataOrFails() throws Exception {
        byte[] metadata = {9, 8, 7};
        load(0, font("Emji", metadata));
        MetadataStore store = (MetadataStore) outcomes.get(0);
        assertNotNull(store.typeface);
        assertArrayEquals(metadata, store.metadata);

        // Status 1, tag dlng and a missing file each add exactly one failure message, checked
        // below in that order.
        load(1, font("Emji", metadata));
        load(0, font("dlng", metadata));
        load(0, Uri.fromFile(new File(folder.getRoot(), "missing.ttf")));
        assertEquals(List.of("fetchFonts result is not OK. (1)", "Cannot read metadata.", "Unable to open file."), outcomes.subList(1, 4));

        // The provider throws if it is asked, so this run must finish quietly and add no outcome,
        // leaving the count at 4.
        FontLoader loader = new FontLoader(null, context -> { throw new AssertionError("asked"); }, null);
        new TaskRunner(14, loader).run();
        assertEquals(4, outcomes.size());
    }
}
