/*
 * Appends both strings to builder and returns its full text, earlier contents included.
 */
package support;

public final class StringParts {
    private StringParts() {}

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
