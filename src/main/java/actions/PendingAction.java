package actions;

/** An action waiting to be performed by TaskRunner kind 1. */
public final class PendingAction {
    /** The caller's action. */
    public interface Target {
        void perform();
    }

    public final Target target;

    public PendingAction(Target target) {
        this.target = target;
    }
}
