package prefs;

import android.content.SharedPreferences;
import java.util.ArrayDeque;

/** A deque of strings saved to SharedPreferences under key, each followed by separator. */
public final class PreferenceQueue {
    public final ArrayDeque<String> items = new ArrayDeque<>();
    public final SharedPreferences preferences;
    public final String key;
    public final String separator;

    public PreferenceQueue(SharedPreferences preferences, String key, String separator) {
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
    }
}
