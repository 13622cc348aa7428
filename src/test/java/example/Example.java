/*
 * Each step prints its result instead of asserting it: kind 21 writes a PreferenceQueue to
 * SharedPreferences, jsonObjectToMap converts a nested JSONObject, and kind 6 sends legacy events
 * to a local server. The steps share nothing but the Robolectric application.
 */
package example;

import analytics.PostHogCore;
import android.content.SharedPreferences;
import app.dispatch.TaskRunner;
import com.posthog.PostHogEvent;
import eventqueue.EventQueueFile;
import eventqueue.FlushRequest;
import ingestion.IngestionServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.bridge.MultiPluginHandler;
import prefs.PreferenceQueue;

/** Runs three jobs as a caller would and prints what they computed: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("example", 0);
        PreferenceQueue queue = new PreferenceQueue(preferences, "recent", ";");
        queue.items.addAll(List.of("alpha", "beta"));
        new TaskRunner(21, queue).run();
        // Each item is followed by ";", so this prints alpha;beta; as the saved value.
        System.out.println("kind 21 saved: " + preferences.getString("recent", null));

        // The input nests an object that holds a number and an array with a null element.
        System.out.println("jsonObjectToMap: " + MultiPluginHandler.jsonObjectToMap(new JSONObject("{\"user\":{\"id\":7,\"tags\":[\"a\",null]}}")));

        try (IngestionServer server = new IngestionServer()) {
            PostHogCore core = new PostHogCore();
            core.host = server.host();
            core.apiKey = "example-key";
            // The legacy file goes in a fresh temporary directory, named from the core's default
            // queueName plus .tmp, where the flush looks for it.
            core.storagePath = Files.createTempDirectory("legacy").toString();
            EventQueueFile legacy = new EventQueueFile(new File(core.storagePath, core.queueName + ".tmp"), 1, false);
            for (int i = 0; i < 3; i++) {
                // Each event has its own distinct id, user0 to user2, and no properties.
                PostHogEvent event = new PostHogEvent("signup", "user" + i, null, new Date(), UUID.randomUUID(), null, null, null, null);
                legacy.add(core.getSerializer().json.toJson(event).getBytes(StandardCharsets.UTF_8));
            }
            legacy.close();
            // The server stays open until the try block ends, after its received events are
            // printed.
            new TaskRunner(6, new FlushRequest(core)).run();
            System.out.println("kind 6 flushed to the ingestion stand-in: " + server.events);
        }
    }
}
