package ui;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Hosts views and the work posted to them. */
public final class ViewHost {
    public final Queue<Runnable> posted = new ConcurrentLinkedQueue<>();

    /** Runs the work posted to the host, in order, until none is left. */
    public static void handle(ViewHost host) {
        Runnable work;
        while ((work = host.posted.poll()) != null) work.run();
    }
}
