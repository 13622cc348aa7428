package fonts;

import android.net.Uri;

/** A font provider's answer: status FontsContract.Columns.RESULT_CODE_OK means the font at uri is ready. */
public final class FontResult {
    public final int status;
    public final Uri uri;

    public FontResult(int status, Uri uri) {
        this.status = status;
        this.uri = uri;
    }
}
