package ui;

/** Holds the report to run once the first frame is drawn. */
public final class DrawnReporter {
    public Runnable pending;
}
