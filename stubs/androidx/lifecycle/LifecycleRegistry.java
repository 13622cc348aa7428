package androidx.lifecycle;

/** Stand-in for AndroidX's lifecycle registry: handleLifecycleEvent moves to the event's state. */
public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState();
    }
}
