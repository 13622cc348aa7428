package result

/** Told when a request finished; supplied by the caller. */
fun interface ResultCallback {
    fun setResult(value: Any?)
}
