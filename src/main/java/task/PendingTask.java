package task;

/** A task whose value is set once; await() waits for it. */
public class PendingTask {
    public volatile Object value;

    public synchronized Object await() throws InterruptedException {
        while (value == null) wait();
        return value;
    }
}
