package executors;

import java.util.concurrent.Executor;
import serial.SerialQueue;

/** A SerialQueue under the name its loaders know: submitted tasks run one at a time, in order. */
public final class SerialExecutor extends SerialQueue {
    public SerialExecutor(Executor executor) {
        super(executor);
    }

    public void submit(Runnable task) {
        execute(task);
    }
}
