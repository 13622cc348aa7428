package appcontext;

import android.content.Context;

/** The application context, set by the app when it starts. */
public final class AppContextProvider {
    public static Context context;

    private AppContextProvider() {}
}
