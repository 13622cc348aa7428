/*
 * Tests TaskRunner kinds one group at a time: most tests build the payload a kind expects, run a
 * new TaskRunner on the test thread through run, and then check the payload's state or what its
 * callbacks appended to done. Robolectric supplies the application, connectivity manager, shared
 * preferences and main looper that some kinds use. done is rebuilt for each test, so each one's
 * expected list starts empty.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actions.PendingAction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.google.firebase.messaging.FirebaseMessaging;
import connectivity.ConnectivityCheck;
import credentials.SelectorRequest;
import executors.SerialExecutor;
import fcm.PostHogFcmClient;
import firebase.AppInstance;
import flutterinit.FontPrefetch;
import handlers.MessageHandler;
import internal.IntentRequest;
import internal.ListenerKey;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.q_2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import listeners.TokenListener;
import loader.DeferredLoader;
import operations.OperationRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import prefs.PreferenceQueue;
import push.PushConfig;
import selector.SelectorLauncher;
import serial.SerialQueue;
import support.MethodResult;
import ui.DrawnReporter;
import ui.ViewHost;
import work.TaskQueue;
import workitems.QueuedTask;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    private final List<Object> done = new ArrayList<>();

    private static void run(int kind, Object payload) {
        new TaskRunner(kind, payload).run();
    }

    @Test
    public void callerJobsRun() throws Exception {
        run(1, new PendingAction(() -> done.add("action")));
        long start = System.nanoTime();
        run(2, (session.DelayedRefresher) () -> done.add("refresh"));
        // Kind 2 waits before it refreshes: 750_000_000 ns is 0.75 s, the shortest delay the test
        // accepts.
        assertTrue(System.nanoTime() - start >= 750_000_000L);
        run(3, (session.SessionTask) () -> done.add("session"));
        MethodResult result = new MethodResult();
        // Kind 4 completes the result with null, so get() returns at once instead of blocking.
        run(4, result);
        assertTrue(result.isDone());
        assertNull(result.get());
        DrawnReporter reporter = new DrawnReporter();
        reporter.pending = () -> done.add("drawn");
        run(15, reporter);
        // The second run adds nothing, so the first run of kind 15 uses up the pending report.
        run(15, reporter);
        ViewHost host = new ViewHost();
        host.posted.add(() -> done.add("posted"));
        run(16, host);
        assertEquals(List.of("action", "refresh", "session", "drawn", "posted"), done);
        // Kind 16 leaves posted empty after running its one entry.
        assertTrue(host.posted.isEmpty());
    }

    @Test
    public void selectorFailuresReachCallback() {
        SelectorRequest.Callback callback = error -> done.add(error.getMessage());
        run(7, new SelectorRequest(callback));
        run(8, new SelectorLauncher(callback));
        // The two runs report two errors in all, and the second begins with the launch-failure
        // text.
        assertEquals(2, done.size());
        assertTrue(((String) done.get(1)).startsWith("Failed to launch the selector UI."));
    }

    @Test
    public void taskQueueStopsWhileTaskIsCurrent() {
        TaskQueue queue = new TaskQueue();
        queue.pending.add(new QueuedTask(() -> done.add(1)));
        // This task sets current, so kind 9 stops before the third task: done holds only 1, and
        // that last task stays pending.
        queue.pending.add(new QueuedTask(() -> queue.current = "busy"));
        queue.pending.add(new QueuedTask(() -> done.add(3)));
        run(9, queue);
        assertEquals(List.of(1), done);
        assertEquals(1, queue.pending.size());
    }

    @Test
    public void serialQueueRunsTasksOnceInOrder() {
        List<Runnable> executor = new ArrayList<>();
        // This executor only records what it is given, so the loop below decides when each queued
        // runner runs.
        SerialQueue queue = new SerialQueue(executor::add);
        for (int i = 0; i < 3; i++) {
            int n = i;
            queue.execute(() -> done.add(n));
        }
        while (!executor.isEmpty()) executor.remove(0).run();
        assertEquals(List.of(0, 1, 2), done);

        // An inline executor keeps any work kind 11 hands to it on this thread, so value is set
        // before the assertion.
        DeferredLoader loader = new DeferredLoader(new SerialExecutor(Runnable::run), () -> "loaded");
        run(11, loader);
        assertEquals("loaded", loader.value);
    }

    @Test
    public void connectivityTypesAreEmitted() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network reports only Wi-Fi, so the first check emits [wifi].
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        ConnectivityCheck check = new ConnectivityCheck(done::add, new ConnectivityCheck.Source(manager));
        run(12, check);
        // With no active network, the second check emits [none].
        shadowOf(manager).setDefaultNetworkActive(false);
        shadowOf(manager).setActiveNetworkInfo(null);
        run(12, check);
        assertEquals(List.of(List.of("wifi"), List.of("none")), done);
    }

    @Test
    public void lifecycleSendsPauseAndStopByCounters() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        // With startedCounter 1, kind 13 leaves the registry at STARTED and sends no stop; at 0 it
        // moves to CREATED and sets stopSent.
        owner.startedCounter = 1;
        run(13, owner);
        assertEquals(Lifecycle.State.STARTED, owner.registry.state);
        assertFalse(owner.stopSent);
        owner.startedCounter = 0;
        run(13, owner);
        assertEquals(Lifecycle.State.CREATED, owner.registry.state);
        assertTrue(owner.stopSent);
    }

    @Test
    public void operationRunsOnItsRunner() {
        OperationRunner runner = new OperationRunner(Runnable::run);
        // This three-argument form passes op to the runner's executor, which runs it at once here;
        // a null operation ends in NullPointerException.
        new TaskRunner(18, runner, (Runnable) () -> done.add("op")).run();
        assertEquals(List.of("op"), done);
        assertThrows(NullPointerException.class, () -> new TaskRunner(18, runner, null).run());
    }

    @Test
    public void flutterEngineCallsReachEngine() {
        FlutterJNI jni = new FlutterJNI();
        // Kind 19 sets jni.fontManagerPrefetched through the FontPrefetch loader.
        run(19, new FontPrefetch(new FontPrefetch.Loader(jni)));
        assertTrue(jni.fontManagerPrefetched);
        q_2 view = new q_2();
        run(20, view);
        assertEquals(Boolean.FALSE, view.value);
    }

    @Test
    public void preferenceQueueIsSavedWithSeparators() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("q", 0);
        PreferenceQueue queue = new PreferenceQueue(preferences, "items", ",");
        queue.items.add("a");
        queue.items.add("b");
        run(21, queue);
        // Each item is followed by the separator, the last one too: [a, b] with a comma saves a,b,
        // as shown.
        assertEquals("a,b,", preferences.getString("items", null));
    }

    @Test
    public void pushTokenReachesClientOrIsSkipped() {
        PostHogFcmClient client = new PostHogFcmClient();
        client.logger = done::add;
        PushConfig config = new PushConfig(client);
        // This first run comes before any AppInstance.initialize, so there is no default app yet.
        run(0, new PushRegistration(config));
        config.messagingClassName = "missing.Messaging";
        run(0, new PushRegistration(config));
        config.messagingClassName = FirebaseMessaging.class.getName();
        AppInstance.initialize(new AppInstance.Options(null));
        run(0, new PushRegistration(config));
        // A blank project id counts as missing, the same as a null one.
        AppInstance.initialize(new AppInstance.Options(" "));
        run(0, new PushRegistration(config));
        assertEquals(List.of(
            "Firebase is not initialized, skipping push token registration: java.lang.IllegalStateException: Default FirebaseApp is not initialized in this process..",
            "Firebase Messaging not found on the classpath, skipping push token registration.",
            "Firebase project id is missing, skipping push token registration.",
            "Firebase project id is missing, skipping push token registration."), done);
        // None of the four skipped runs sets a token.
        assertNull(client.pushToken);

        AppInstance.initialize(new AppInstance.Options("project"));
        // The token error is logged as the fifth entry and leaves pushToken null; once the error
        // is cleared, the next run stores both the token and the project id.
        FirebaseMessaging.tokenError = new java.io.IOException("SERVICE_NOT_AVAILABLE");
        run(0, new PushRegistration(config));
        assertEquals("Failed to get Firebase push token: java.io.IOException: SERVICE_NOT_AVAILABLE.", done.get(4));
        assertNull(client.pushToken);
        FirebaseMessaging.tokenError = null;
        run(0, new PushRegistration(config));
        assertNotNull(client.pushToken);
        assertEquals("project", client.projectId);
    }

    @Test
    public void messagingJobs() throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        int syncs = messaging.syncs;
        // The inactive listener's entry triggers no sync; only the active one adds one.
        run(10, Map.entry(new ListenerKey(new TokenListener(messaging, false)), ""));
        run(10, Map.entry(new ListenerKey(new TokenListener(messaging, true)), ""));
        assertEquals(syncs + 1, messaging.syncs);

        // Kind 22 completes this messaging intent's result with null.
        IntentRequest request = new IntentRequest(new Intent("com.google.firebase.MESSAGING_EVENT"));
        run(22, request);
        assertNull(request.result.get());
        assertTrue(request.result.isDone());
    }

    @Test
    public void valueHolderAndHandlerJobs() {
        run(23, new holders.ValueHolder());
        // A null payload ends in NullPointerException rather than being skipped.
        assertThrows(NullPointerException.class, () -> run(23, null));
        run(24, new MessageHandler(Looper.getMainLooper(), message -> done.add(message.what)));
        // Idling the main looper runs anything kind 24 posted before done is checked; the message
        // arrives with what set to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), done);
    }
}
