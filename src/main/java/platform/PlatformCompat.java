/*
 * Runs file checks that report failures through the core's logger instead of throwing them, and
 * builds a Typeface from a font file.
 */
package platform;

import analytics.PostHogCore;
import android.content.Context;
import android.graphics.Typeface;
import fonts.FontResult;
import java.io.File;

public class PlatformCompat {
    public static boolean exists(File file, PostHogCore core) {
        try {
            return file.exists();
        } catch (Throwable error) {
            // Any Throwable is logged and answered as if the file were missing.
            core.logger.log("Failed to check if " + file + " exists: " + error + ".");
            return false;
        }
    }

    public static void delete(File file, PostHogCore core) {
        try {
            // A false return and a thrown error are logged with different messages, and neither
            // reaches the caller.
            if (!file.delete()) core.logger.log("Failed to delete " + file + ".");
        } catch (Throwable error) {
            core.logger.log("Failed to delete " + file + ": " + error + ".");
        }
    }

    /** Builds the Typeface from the first font's file. */
    public Typeface createTypeface(Context context, FontResult[] fonts, int style) {
        // Only fonts[0] is read, so an empty array throws.
        Typeface typeface = Typeface.createFromFile(new File(fonts[0].uri.getPath()));
        // Style 0 returns the file's typeface unchanged; any other style derives a styled copy.
        return style == 0 ? typeface : Typeface.create(typeface, style);
    }
}
