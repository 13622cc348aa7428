package remote

/** An activity result waiting to be delivered. */
interface PendingResult

interface ResultTarget

interface ResultListener {
    fun dispatchPendingResult(result: Any)
}

interface ResultRequestHandler {
    fun transactParcel(client: Any?, callback: Any?)
}
