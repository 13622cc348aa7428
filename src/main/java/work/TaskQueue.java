package work;

import java.util.ArrayList;
import workitems.QueuedTask;

/** Tasks waiting in order; none runs while current is set. */
public final class TaskQueue {
    public final ArrayList<QueuedTask> pending = new ArrayList<>();
    public volatile Object current;
}
