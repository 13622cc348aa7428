package bridge;

/** The Flutter event sink of an event channel; supplied by the caller. */
public interface EventSinkAdapter {
    void emit(Object event);
}
