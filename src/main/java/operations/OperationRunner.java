/*
 * Hands each operation to the executor after casting it to Runnable, so an operation of another
 * type throws ClassCastException.
 */
package operations;

import java.util.concurrent.Executor;

/** Runs operations on its executor. */
public final class OperationRunner {
    private final Executor executor;

    public OperationRunner(Executor executor) {
        this.executor = executor;
    }

    public void execute(Object operation) {
        executor.execute((Runnable) operation);
    }
}
