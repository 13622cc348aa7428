/*
 * isBlank is true for empty or whitespace-only text; null text throws.
 */
package text;

public final class TextChecks {
    private TextChecks() {}

    public static boolean isBlank(String text) {
        return text.trim().isEmpty();
    }
}
