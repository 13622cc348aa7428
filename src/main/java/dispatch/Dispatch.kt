package dispatch

import pending.PendingResultHolder
import remote.PendingResult

class ResultHolder(@JvmField val state: PendingResultHolder)

/** Delivers a pending result with its request code; supplied by the caller. */
fun interface ResultDispatcher {
    fun dispatch(pending: PendingResult, requestCode: Int)
}
