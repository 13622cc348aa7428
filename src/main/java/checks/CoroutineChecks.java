/*
 * Throws Kotlin-style exceptions for an unset lateinit property and for a required value that is
 * null, naming the property or parameter in the message.
 */
package checks;

import kotlin.UninitializedPropertyAccessException;

public final class CoroutineChecks {
    private CoroutineChecks() {}

    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) throw new NullPointerException(name + " must not be null");
    }
}
