package runnables;

import loader.DeferredLoader;

/** A Runnable chosen by kind: kind 15 does a DeferredLoader's load. */
public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 15) ((DeferredLoader) target).load();
    }
}
