package tracing;

/** The trace level that the emoji font load reads around its sections. */
public final class TraceState {
    public static volatile int level;

    private TraceState() {}
}
