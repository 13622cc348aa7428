package future;

/** The failure a PendingTask completed with. */
public final class TaskException extends Exception {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
