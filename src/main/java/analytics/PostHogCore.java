package analytics;

import android.util.Log;
import app.dispatch.NetworkStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Settings and shared services of a PostHog client. */
public class PostHogCore {
    public interface Logger {
        void log(String message);
    }

    /** Reads and writes events as JSON, timestamps as ISO-8601. */
    public static final class Serializer {
        public final Gson json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
    }

    private static final Serializer SERIALIZER = new Serializer();

    public Logger logger = message -> Log.d("PostHog", message);
    public NetworkStatus networkStatus;
    public String host;
    public String apiKey;
    public String storagePath;
    public String queueName = "events";
    public int maxBatchSize = 50;

    public Serializer getSerializer() {
        return SERIALIZER;
    }
}
