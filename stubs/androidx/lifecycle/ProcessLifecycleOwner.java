package androidx.lifecycle;

/**
 * Stand-in for AndroidX's process lifecycle owner: resumed and started activity counters, pause
 * and stop sent flags, and its registry.
 */
public class ProcessLifecycleOwner {
    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public LifecycleRegistry registry = new LifecycleRegistry();
}
