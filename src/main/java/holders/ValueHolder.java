package holders;

/** A value that TaskRunner kind 23 checks for null. */
public final class ValueHolder {
}
