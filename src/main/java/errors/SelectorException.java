/*
 * A checked exception that carries only a message and no cause.
 */
package errors;

public class SelectorException extends Exception {
    public SelectorException(String message) {
        super(message);
    }
}
