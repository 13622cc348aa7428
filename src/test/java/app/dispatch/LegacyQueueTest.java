/*
 * Tests TaskRunner kind 6, which flushes a legacy event queue file to a local ingestion server.
 * legacyFile writes serialized events with EventQueueFile, entries reopens the file to count what
 * is left, and the core's logger collects every message into logs. The constructor points the core
 * at the server and limits each batch to two events.
 */
package app.dispatch;

import static org.junit.Assert.*;

import analytics.PostHogCore;
import com.posthog.PostHogEvent;
import eventqueue.EventQueueFile;
import eventqueue.FlushRequest;
import ingestion.IngestionServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyQueueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final IngestionServer server;
    private final List<String> logs = new ArrayList<>();
    private final PostHogCore core = new PostHogCore();

    public LegacyQueueTest() throws Exception {
        server = new IngestionServer();
        core.logger = logs::add;
        core.host = server.host();
        core.apiKey = "key";
        core.queueName = "events";
        core.maxBatchSize = 2;
    }

    @After
    public void stop() {
        server.close();
    }

    private File legacyFile(int events, String... broken) throws Exception {
        core.storagePath = folder.getRoot().getPath();
        // The file is named queueName plus .tmp, the same pattern Example uses, so the flush finds
        // it.
        File file = new File(folder.getRoot(), "events.tmp");
        EventQueueFile queue = new EventQueueFile(file, 1, false);
        for (int i = 0; i < events; i++) {
            PostHogEvent event = new PostHogEvent("event" + i, "user", Map.of("n", i), new Date(), UUID.randomUUID(), null, null, null, null);
            queue.add(core.getSerializer().json.toJson(event).getBytes(StandardCharsets.UTF_8));
            // The broken entries go in once, right after the first event: legacyFile(5, "{not
            // json") stores event0, the broken entry, then event1 to event4, six entries in all.
            for (String entry : broken) queue.add(entry.getBytes(StandardCharsets.UTF_8));
            broken = new String[0];
        }
        queue.close();
        return file;
    }

    private static int entries(File file) throws Exception {
        // The count comes from a fresh open, so it shows what the flush left in the file.
        EventQueueFile queue = new EventQueueFile(file, 1, false);
        queue.close();
        return queue.size;
    }

    @Test
    public void flushSendsEveryEventInBatches() throws Exception {
        File file = legacyFile(5, "{not json");
        // Five events with a limit of two need at least three requests; the broken entry is logged
        // and dropped instead of sent.
        new TaskRunner(6, new FlushRequest(core)).run();
        assertEquals(5, server.events.size());
        assertEquals("event4", server.events.get(4).get("event").getAsString());
        assertEquals("user", server.events.get(0).get("distinct_id").getAsString());
        assertTrue(server.batchSizes.stream().allMatch(size -> size <= 2));
        assertEquals(0, entries(file));
        assertTrue(logs.get(0), logs.get(0).startsWith("Event is corrupted, removing it: "));
    }

    @Test
    public void failuresDropOrKeepTheBatch() throws Exception {
        File file = legacyFile(3);
        // With no network, the flush logs and sends nothing, so all three entries stay.
        core.networkStatus = () -> false;
        new TaskRunner(6, new FlushRequest(core)).run();
        assertEquals(List.of("Network isn't connected."), logs);
        assertEquals(3, entries(file));

        core.networkStatus = () -> true;
        // A .invalid host never resolves, so the request fails without any response and the
        // entries are kept.
        core.host = "http://posthog.invalid";
        new TaskRunner(6, new FlushRequest(core)).run();
        assertTrue(logs.get(1), logs.get(1).contains("UnknownHostException"));
        assertEquals(3, entries(file));

        core.host = server.host();
        // Without an API key the flush gets HTTP 401; the first batch of two is dropped, leaving
        // one entry, and the server records nothing.
        core.apiKey = null;
        new TaskRunner(6, new FlushRequest(core)).run();
        assertEquals("Flushing legacy events failed: eventqueue.HttpStatusException: HTTP 401.", logs.get(2));
        assertEquals(1, entries(file));
        assertTrue(server.events.isEmpty());
    }
}
