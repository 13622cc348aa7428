package fonts;

import android.content.Context;

/** A downloadable-fonts service; supplied by the caller. */
public interface FontProvider {
    FontResult fetchFont(Context context) throws Exception;
}
