package session;

/** Work of the session; supplied by the caller. */
public interface SessionTask {
    void execute();
}
