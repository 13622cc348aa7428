/*
 * Gives atomic compare-and-set access to PendingTask's value field and wakes threads waiting on a
 * task's monitor.
 */
package future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import task.PendingTask;

public final class TaskStateUpdater {
    public static final AtomicReferenceFieldUpdater<PendingTask, Object> helper =
        AtomicReferenceFieldUpdater.newUpdater(PendingTask.class, Object.class, "value");

    private TaskStateUpdater() {}

    /** Wakes whoever waits on the task. */
    public static void complete(PendingTask task) {
        // notifyAll needs the task's monitor to be held, or it throws
        // IllegalMonitorStateException.
        synchronized (task) {
            task.notifyAll();
        }
    }
}
