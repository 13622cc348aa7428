/*
 * Runs one of many small jobs on whichever thread executes it, choosing the job by the integer
 * kind given at construction and casting payload (and, for one job, extra) to the type that job
 * expects. The jobs include push token registration, flushing a legacy on-disk event queue in
 * size-limited batches, draining task queues, dispatching lifecycle pause and stop events, loading
 * an emoji font, and forwarding assorted callbacks. Instances share no state with each other, and
 * every job reads and writes state held on its payload object. A kind paired with a payload of the
 * wrong type fails with ClassCastException when run. The serial-queue job reschedules itself by
 * building a new instance with the same kind.
 */
package app.dispatch;

import actions.PendingAction;
import analytics.LogFormat;
import analytics.PostHogCore;
import channel.ChannelSender;
import bridge.EventSinkAdapter;
import callbacks.LoaderCallback;
import checks.CoroutineChecks;
import compat.CompatUtils;
import connectivity.ConnectivityCheck;
import credentials.SelectorRequest;
import defaults.EmptyArguments;
import emoji.FontLoader;
import errors.SelectorException;
import eventqueue.ByteRowIterator;
import eventqueue.EventQueueFile;
import eventqueue.EventTypeToken;
import eventqueue.FlushRequest;
import eventqueue.HttpStatusException;
import firebase.AppInstance;
import flags.FeatureFlagPlugin;
import flutterinit.FontPrefetch;
import fonts.FontResult;
import handlers.MessageHandler;
import holders.ValueHolder;
import internal.IntentRequest;
import internal.ListenerKey;
import internal.MetadataStore;
import listeners.TokenListener;
import loader.DeferredLoader;
import mapping.ConnectivityMapper;
import operations.OperationRunner;
import platform.PlatformCompat;
import prefs.PreferenceQueue;
import push.PushConfig;
import runnables.IndexedTask;
import selector.SelectorLauncher;
import serial.SerialQueue;
import session.DelayedRefresher;
import session.SessionTask;
import storage.QueueFileBuilder;
import support.MethodResult;
import support.StringParts;
import text.TextCharsets;
import text.TextChecks;
import typeface.TypefaceSupport;
import ui.DrawnReporter;
import ui.ViewHost;
import work.TaskQueue;
import workitems.QueuedTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Trace;
import android.provider.FontsContract;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.messaging.FirebaseMessaging;
import com.posthog.PostHogEvent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All fields are final, so each call to run repeats the same selected job on the same payload.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the job in run; values 0 through 24 map to specific jobs, and any other value
     * behaves like 24.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * Leaves extra null. Kind 18 is the only job that reads extra, and it null-checks it, so that
     * kind needs the three-argument form.
     */
    public TaskRunner(int kind, Object payload) {
        this(kind, payload, null);
    }

    public TaskRunner(int kind, Object payload, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Appends each item followed by the separator and stores the result under queue.key, so items
     * a and b with separator ',' store "a,b," with a trailing separator. Holding the items lock
     * keeps the list from changing while it is joined, and apply writes the preference
     * asynchronously.
     */
    private void savePreferences() {
        PreferenceQueue queue = (PreferenceQueue) payload;
        synchronized (queue.items) {
            SharedPreferences.Editor editor = queue.preferences.edit();
            StringBuilder builder = new StringBuilder();
            for (String item : queue.items) {
                builder.append(item);
                builder.append(queue.separator);
            }
            editor.putString(queue.key, builder.toString()).apply();
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // Registration stops at the first missing prerequisite: the messaging class is
                // absent from the classpath, the Firebase app is uninitialized or unreadable, or
                // the project id is blank. Each of these cases logs and returns without throwing.
                PushRegistration registration = (PushRegistration) payload;
                PushConfig config = registration.config;
                PushTokenCallback callback = new PushTokenCallback(0, registration);
                PostHogCore client = config.client;
                try {
                    // Probing by class name turns a missing dependency into a caught Throwable
                    // here instead of a failure when FirebaseMessaging is first touched below.
                    Class.forName(config.messagingClassName);
                } catch (Throwable error) {
                    client.logger.log("Firebase Messaging not found on the classpath, skipping push token registration.");
                    return;
                }
                String projectId;
                try {
                    AppInstance app = AppInstance.getInstance();
                    app.ensureValid();
                    projectId = app.options.projectId;
                } catch (IllegalStateException e) {
                    client.logger.log("Firebase is not initialized, skipping push token registration: " + e + ".");
                    return;
                } catch (Throwable error) {
                    LogFormat.logFailure("Failed to read Firebase project id, skipping push token registration: ", error, '.', client.logger);
                    return;
                }
                if (projectId == null || TextChecks.isBlank(projectId)) {
                    client.logger.log("Firebase project id is missing, skipping push token registration.");
                    return;
                }
                try {
                    // The token arrives asynchronously through PushTokenListener, which receives
                    // the callback, project id and config, so this job returns before the token is
                    // known.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                        new PushTokenListener(callback, projectId, config, 0)
                    );
                } catch (Throwable error) {
                    LogFormat.logFailure("Failed to request Firebase push token: ", error, '.', client.logger);
                }
            }
            case 1 -> ((PendingAction) payload).target.perform();
            case 2 -> {
                try {
                    // Blocks the calling thread for 750 ms before refreshing. An interruption is
                    // rethrown unchecked rather than swallowed.
                    Thread.sleep(750L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
                ((DelayedRefresher) payload).refresh();
            }
            case 3 -> ((SessionTask) payload).execute();
            case 4 -> ((MethodResult) payload).complete(null);
            case 5 -> {
                ChannelSender channel = ((FeatureFlagPlugin) payload).channel;
                if (channel == null) {
                    // throwUninitialized is expected to throw. The following throw null ends the
                    // branch for the compiler and would raise NullPointerException if it returned.
                    CoroutineChecks.throwUninitialized("channel");
                    throw null;
                }
                channel.send(
                    "onFeatureFlagsCallback",
                    EmptyArguments.INSTANCE,
                    null
                );
            }
            case 6 -> {
                // Sends the events left in the legacy queue file in batches.
                FlushRequest request = (FlushRequest) payload;
                PostHogCore core = request.core;
                NetworkStatus networkStatus = core.networkStatus;
                // A null networkStatus means connectivity is unknown and the flush goes ahead;
                // only a known disconnected state stops it.
                if (networkStatus != null && !networkStatus.isConnected()) {
                    core.logger.log("Network isn't connected.");
                    return;
                }
                String storagePath = core.storagePath;
                if (storagePath == null) {
                    return;
                }
                File parent = new File(storagePath);
                // The legacy file is the queue name plus ".tmp" inside storagePath; for example, a
                // queueName of events gives events.tmp.
                File file = new File(parent, StringParts.concat(new StringBuilder(), core.queueName, ".tmp"));
                if (PlatformCompat.exists(file, core)) {
                    EventQueueFile queue = null;
                    try {
                        QueueFileBuilder builder = new QueueFileBuilder(1, file);
                        builder.enabled = true;
                        queue = builder.build();
                        // Each outer pass reads up to maxBatchSize events from the head, sends
                        // them and removes them. The loop ends when the queue is empty or when a
                        // failure escapes to the outer catch.
                        while (queue.size != 0) {
                            ArrayList list = new ArrayList();
                            ByteRowIterator iterator = new ByteRowIterator(queue);
                            // count equals the number of events added to the batch and sets how
                            // many head entries are removed after the send.
                            int count = 0;
                            while (iterator.hasNext()) {
                                byte[] next = iterator.next();
                                try {
                                    ByteArrayInputStream bytes = new ByteArrayInputStream(next);
                                    try {
                                        // Each row is decoded as one JSON event through the
                                        // serializer's json instance, reading through an
                                        // 8192-character buffer.
                                        PostHogEvent event = core.getSerializer().json.fromJson(
                                            new BufferedReader(new InputStreamReader(bytes, TextCharsets.DEFAULT), 8192),
                                            new EventTypeToken().type
                                        );
                                        if (event != null) {
                                            list.add(event);
                                            count++;
                                        } else {
                                            // A row that decodes to null goes to removeEntry with
                                            // no error, while a row that throws during decoding
                                            // goes to the catch below with its error.
                                            request.removeEntry(iterator, null);
                                        }
                                    } catch (Throwable error) {
                                        // On a decode failure the stream is closed through
                                        // closeWithCause before the error is rethrown to the
                                        // enclosing catch.
                                        CompatUtils.closeWithCause(bytes, error);
                                        throw error;
                                    }
                                    bytes.close();
                                } catch (Throwable error) {
                                    request.removeEntry(iterator, error);
                                }
                                // Stops reading once the batch reaches maxBatchSize. With a limit
                                // of 50, for example, the 50th parsed event ends the scan and the
                                // remaining rows wait for the next pass.
                                if (list.size() < core.maxBatchSize) continue;
                                break;
                            }
                            if (!list.isEmpty()) {
                                boolean shouldDelete = true;
                                Throwable failure = null;
                                try {
                                    request.api.sendBatch(list);
                                } catch (Throwable error) {
                                    failure = error;
                                    // An HTTP status of 400 or above drops the batch and a lower
                                    // status keeps it; for example, 503 drops the batch while 304
                                    // keeps it.
                                    if (error instanceof HttpStatusException) {
                                        shouldDelete = ((HttpStatusException) error).statusCode >= 400;
                                    } else if (error instanceof IOException) {
                                        String message = error.getMessage();
                                        // Timeouts, unknown hosts, interrupted I/O and
                                        // IOExceptions whose message is exactly Canceled count as
                                        // network errors and keep the batch for a later flush.
                                        // Other IOExceptions drop the batch, and non-IO errors
                                        // keep the initial true and also drop it.
                                        boolean networkError = error instanceof SocketTimeoutException
                                            || error instanceof UnknownHostException
                                            || message != null && message.contentEquals("Canceled")
                                            || error instanceof InterruptedIOException;
                                        shouldDelete = !networkError;
                                    }
                                }
                                if (failure == null) {
                                    try {
                                        if (count > 0) {
                                            // Removes count entries from the head. If the queue
                                            // runs out first, the file is deleted; any other
                                            // removal error is logged without stopping the count.
                                            for (int i = 1;; i++) {
                                                try {
                                                    queue.remove();
                                                } catch (NoSuchElementException empty) {
                                                    PlatformCompat.delete(file, core);
                                                    break;
                                                } catch (Throwable error) {
                                                    core.logger.log("Error deleting file: " + error + ".");
                                                }
                                                if (i == count) break;
                                            }
                                        }
                                        // A successful send and removal moves on to the next
                                        // batch.
                                        continue;
                                    } catch (Throwable error) {
                                        // An error during removal becomes the failure and falls
                                        // into the drop handling below with shouldDelete still
                                        // true.
                                        failure = error;
                                    }
                                }
                                // Failed batches are dropped unless the failure looks temporary.
                                if (shouldDelete && count > 0) {
                                    for (int i = 1;; i++) {
                                        try {
                                            queue.remove();
                                        } catch (NoSuchElementException empty) {
                                            PlatformCompat.delete(file, core);
                                            break;
                                        } catch (Throwable error) {
                                            core.logger.log("Error deleting file: " + error + ".");
                                        }
                                        if (i == count) break;
                                    }
                                }
                                // Rethrowing ends the flush, so any kept entries stay on disk for
                                // a later run while the outer catch logs the failure.
                                throw failure;
                            }
                        }
                    } catch (Throwable error) {
                        core.logger.log("Flushing legacy events failed: " + error + ".");
                    } finally {
                        // The queue is closed on every exit path once it was built, and errors
                        // from close are ignored.
                        if (queue != null) {
                            try {
                                queue.close();
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }
            // Reports a launch failure to the callback instead of launching anything. Kinds 7 and
            // 8 differ only in the payload type.
            case 7 -> ((SelectorRequest) payload).getCallback().onError(
                new SelectorException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")
            );
            case 8 -> ((SelectorLauncher) payload).getCallback().onError(
                new SelectorException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")
            );
            case 9 -> {
                // Runs queued tasks from the front while no task is marked current, so a task that
                // sets current stops the drain. Each entry is removed only after its runnable
                // returns, so a task that throws stays at the head.
                while (true) {
                    TaskQueue taskQueue = (TaskQueue) payload;
                    ArrayList<QueuedTask> pending = taskQueue.pending;
                    if (pending.isEmpty() || taskQueue.current != null) {
                        return;
                    }
                    pending.get(0).runnable.run();
                    pending.remove(0);
                }
            }
            case 10 -> {
                // The payload is a map entry whose key carries the listener, and a sync starts
                // only when that listener is active.
                TokenListener listener = ((ListenerKey) ((Map.Entry) payload).getKey()).listener;
                if (listener.isActive()) {
                    ((FirebaseMessaging) listener.messaging).startSyncIfNecessary();
                    return;
                }
            }
            case 11 -> {
                DeferredLoader deferredLoader = (DeferredLoader) payload;
                // getClass acts as a null check on the loader before its executor is used.
                deferredLoader.getClass();
                // Hands the loader to a new job with index 15 on the loader's own executor instead
                // of doing the work on this thread.
                IndexedTask task = new IndexedTask(15, deferredLoader);
                deferredLoader.executor.submit(task);
            }
            case 12 -> {
                ConnectivityCheck check = (ConnectivityCheck) payload;
                EventSinkAdapter sink = check.sink;
                ConnectivityManager connectivityManager = check.source.manager;
                // Reads the capabilities of the currently active network and emits them to the
                // sink after mapping them to connection types.
                sink.emit(
                    ConnectivityMapper.toTypes(
                        connectivityManager.getNetworkCapabilities(
                            connectivityManager.getActiveNetwork()
                        )
                    )
                );
            }
            case 13 -> {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) payload;
                CoroutineChecks.checkNotNull("this$0", owner);
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE goes to the registry only when no activity is resumed. ON_STOP also needs
                // none started and the pause sent, so a pause in this run can be followed by a stop
                // in the same run.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // With both counters at 0, one run sends ON_PAUSE and then ON_STOP. With
                // resumedCounter 0 and startedCounter 1, only ON_PAUSE is sent.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
            }
            case 14 -> {
                FontLoader loader = (FontLoader) payload;
                synchronized (loader.lock) {
                    // With no callback registered, nothing is waiting for the font, so the fetch
                    // is skipped.
                    if (loader.callback == null) return;
                }
                try {
                    FontResult font = loader.fetchFont();
                    int status = font.status;
                    if (status == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any status other than OK, including unavailable, is thrown here and reported
                    // through onFailed below.
                    if (status != FontsContract.Columns.RESULT_CODE_OK) throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    MetadataStore metadata;
                    try {
                        // The trace sections nest: the outer buildTypeface section closes in the
                        // outer finally and each inner section closes in its own finally, so every
                        // beginSection is matched even on failure.
                        Trace.beginSection(
                            "EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface"
                        );
                        Context context = loader.context;
                        loader.provider.getClass();
                        FontResult[] fonts = new FontResult[]{font};
                        Trace.beginSection(CompatUtils.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceSupport.impl.createTypeface(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = CompatUtils.mapFile(loader.context, font.uri);
                        // Building the metadata needs both the typeface and the mapped font file,
                        // and either one being missing is reported as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new MetadataStore(typeface, CompatUtils.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, and only a non-null callback is
                    // notified.
                    synchronized (loader.lock) {
                        LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    // release runs after either outcome, once the callback has been notified.
                    loader.release();
                    return;
                } catch (Throwable error) {
                    synchronized (loader.lock) {
                        LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.release();
                    return;
                }
            }
            case 15 -> {
                DrawnReporter reporter = (DrawnReporter) payload;
                // The pending action is cleared only after it returns, so one that throws stays
                // pending for the next run.
                Runnable runnable = reporter.pending;
                if (runnable != null) {
                    runnable.run();
                    reporter.pending = null;
                }
            }
            case 16 -> ViewHost.handle((ViewHost) payload);
            case 17 -> {
                SerialQueue serialQueue = (SerialQueue) payload;
                ConcurrentLinkedQueue<Runnable> tasks = serialQueue.tasks;
                AtomicBoolean running = serialQueue.running;
                // compareAndSet lets only one runner drain at a time; a runner that loses the race
                // returns at once, and each winner runs a single task. After clearing the flag,
                // the winner reposts itself to the executor while tasks remain, so a long queue is
                // spread over many executor turns.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable next = tasks.poll();
                        if (next != null) {
                            next.run();
                        }
                    } finally {
                        running.set(false);
                        if (!tasks.isEmpty()) {
                            serialQueue.executor.execute(new TaskRunner(17, serialQueue));
                        }
                    }
                }
            }
            case 18 -> {
                OperationRunner runner = (OperationRunner) payload;
                CoroutineChecks.checkNotNull("this$0", runner);
                // The operation comes from extra, and both it and the runner must be non-null
                // before execute runs.
                CoroutineChecks.checkNotNull("$operation", extra);
                runner.execute(extra);
            }
            case 19 -> ((FontPrefetch) payload).loader.flutterJni.prefetchDefaultFontManager();
            case 20 -> ((io.flutter.plugin.platform.q_2) payload).e(false);
            case 21 -> savePreferences();
            case 22 -> {
                IntentRequest intentRequest = (IntentRequest) payload;
                // Logs that the intent took too long and completes its result with null so the
                // pending result finishes.
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + intentRequest.intent.getAction() + " finishing."
                );
                intentRequest.result.complete(null);
            }
            // Only dereferences the payload, throwing NullPointerException when it is null.
            case 23 -> ((ValueHolder) payload).getClass();
            // Sends message code 1 to the handler, and unrecognised kinds do the same.
            case 24 -> ((MessageHandler) payload).sendEmptyMessage(1);
            default -> ((MessageHandler) payload).sendEmptyMessage(1);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
