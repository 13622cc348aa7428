package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.HashMap;
import platformview.PlatformView;
import platformview.PlatformViewFactory;

/**
 * Stand-in for the Flutter engine's platform views controller: factories by view type in its
 * registry, the context, the created views by id and the engine's FlutterJNI.
 */
public class PlatformViewsController {
    public static class Registry {
        public final HashMap<String, PlatformViewFactory> factories = new HashMap<>();
    }

    public final Registry registry = new Registry();
    public final Context context;
    public final HashMap<Integer, PlatformView> platformViews = new HashMap<>();
    public FlutterJNI flutterJNI;

    public PlatformViewsController(Context context) {
        this.context = context;
    }
}
