package io.flutter.embedding.engine;

/** Stand-in for the Flutter engine's JNI bridge: reports surface control, records the font prefetch. */
public class FlutterJNI {
    public boolean surfaceControlEnabled;
    public boolean fontManagerPrefetched;

    public boolean IsSurfaceControlEnabled() {
        return surfaceControlEnabled;
    }

    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }
}
