/*
 * Declares one getter that returns a value that may be null.
 */
package callback

interface ResultCallbackHandler {
    fun get(): Any?
}
