package pending

import dispatch.ResultDispatcher
import reference.ResultRef

/** A result waiting in resultRef to be dispatched. */
class PendingResultHolder(@JvmField val resultRef: ResultRef, @JvmField val dispatcher: ResultDispatcher) {
    @JvmField
    var pending = true
}
