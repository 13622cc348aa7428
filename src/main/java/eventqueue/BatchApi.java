/*
 * Sends a list of events in one HTTP POST. The body holds the api key, the batch and a sent_at
 * time, serialized by the core's Gson with its ISO-8601 date format; any status outside 200 to 299
 * throws HttpStatusException.
 */
package eventqueue;

import analytics.PostHogCore;
import com.posthog.PostHogEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import text.TextCharsets;

/** Posts batches of events to the batch endpoint of the core's PostHog host. */
public final class BatchApi {
    private final PostHogCore core;

    public BatchApi(PostHogCore core) {
        this.core = core;
    }

    public void sendBatch(List<PostHogEvent> events) throws IOException {
        // LinkedHashMap keeps api_key, batch and sent_at in that order in the JSON.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("api_key", core.apiKey);
        body.put("batch", events);
        body.put("sent_at", new Date());
        byte[] json = core.getSerializer().json.toJson(body).getBytes(TextCharsets.DEFAULT);
        HttpURLConnection connection = (HttpURLConnection) new URL(core.host + "/batch/").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json);
            }
            // A status of 404, for example, throws HttpStatusException(404), and the finally block
            // still disconnects.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) throw new HttpStatusException(status);
        } finally {
            connection.disconnect();
        }
    }
}
