package firebase;

/** The app's Firebase instance, created once by initialize with the project's options. */
public final class AppInstance {
    public static final class Options {
        public final String projectId;

        public Options(String projectId) {
            this.projectId = projectId;
        }
    }

    private static volatile AppInstance instance;
    public final Options options;

    private AppInstance(Options options) {
        this.options = options;
    }

    public static synchronized AppInstance initialize(Options options) {
        instance = new AppInstance(options);
        return instance;
    }

    public static AppInstance getInstance() {
        AppInstance app = instance;
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return app;
    }

    /** An instance that a later initialize replaced is no longer valid. */
    public void ensureValid() {
        if (instance != this) throw new IllegalStateException("FirebaseApp was replaced");
    }
}
