/*
 * Wraps one Runnable; TaskQueue keeps these in its pending list.
 */
package workitems;

public final class QueuedTask {
    public final Runnable runnable;

    public QueuedTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
