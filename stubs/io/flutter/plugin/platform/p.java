package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.HashMap;
import platformview.PlatformView;
import platformview.PlatformViewFactory;

/**
 * Stand-in for the Flutter engine's platform views controller (obfuscated): factories by view type
 * (m.n), the context (o), the created views by id (u) and the engine's FlutterJNI (q).
 */
public class p {
    public static class Registry {
        public final HashMap<String, PlatformViewFactory> n = new HashMap<>();
    }

    public final Registry m = new Registry();
    public final Context o;
    public final HashMap<Integer, PlatformView> u = new HashMap<>();
    public FlutterJNI q;

    public p(Context o) {
        this.o = o;
    }
}
