/*
 * Logs one message made of a prefix, the error's string form and a suffix character.
 */
package analytics;

public final class LogFormat {
    private LogFormat() {}

    public static void logFailure(String prefix, Throwable error, char suffix, PostHogCore.Logger logger) {
        logger.log(prefix + error + suffix);
    }
}
