package emoji;

import android.content.Context;
import callbacks.LoaderCallback;
import fonts.FontProvider;
import fonts.FontResult;

/** Loads the emoji font from a provider and reports to its callback once. */
public final class FontLoader {
    public final Object lock = new Object();
    public LoaderCallback callback;
    public final Context context;
    public final FontProvider provider;

    public FontLoader(Context context, FontProvider provider, LoaderCallback callback) {
        this.context = context;
        this.provider = provider;
        this.callback = callback;
    }

    public FontResult fetchFont() throws Exception {
        return provider.fetchFont(context);
    }

    /** Forgets the callback, so a finished load reports nothing more. */
    public void release() {
        synchronized (lock) {
            callback = null;
        }
    }
}
