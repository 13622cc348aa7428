package flutterinit;

import io.flutter.embedding.engine.FlutterJNI;

/** Asks the Flutter engine's loader to prefetch the default font manager. */
public final class FontPrefetch {
    public static final class Loader {
        public final FlutterJNI flutterJni;

        public Loader(FlutterJNI flutterJni) {
            this.flutterJni = flutterJni;
        }
    }

    public final Loader loader;

    public FontPrefetch(Loader loader) {
        this.loader = loader;
    }
}
