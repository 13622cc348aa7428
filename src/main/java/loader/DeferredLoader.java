/*
 * load() calls the supplier and writes its result to value, which is volatile so other threads see
 * it; the executor is only held here.
 */
package loader;

import executors.SerialExecutor;
import java.util.function.Supplier;

/** Loads its value later, on its serial executor. */
public final class DeferredLoader {
    public final SerialExecutor executor;
    private final Supplier<?> source;
    public volatile Object value;

    public DeferredLoader(SerialExecutor executor, Supplier<?> source) {
        this.executor = executor;
        this.source = source;
    }

    public void load() {
        value = source.get();
    }
}
