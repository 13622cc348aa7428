package ingestion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the PostHog ingestion server, which can't be had here: a JDK HttpServer on the
 * loopback address and a free port that takes batches on /batch/. A batch without an API key is
 * refused with 401, malformed JSON with 400; a good one is answered 200 and its events are kept.
 */
public final class IngestionServer implements AutoCloseable {
    private final HttpServer server;
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<Integer> batchSizes = new CopyOnWriteArrayList<>();

    public IngestionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/batch/", exchange -> {
            int status;
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
                JsonElement key = body.get("api_key");
                if (key == null || key.isJsonNull()) {
                    status = 401;
                } else {
                    JsonArray batch = body.getAsJsonArray("batch");
                    batchSizes.add(batch.size());
                    batch.forEach(event -> events.add(event.getAsJsonObject()));
                    status = 200;
                }
            } catch (RuntimeException e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    /** The host to give PostHogCore. */
    public String host() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
