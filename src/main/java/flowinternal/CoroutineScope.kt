package flowinternal

import flow.CoroutineScopeHolder
import kotlin.coroutines.CoroutineContext

/** The receiver of a flow block: forwards what it emits to the collector until released. */
class CoroutineScope(private var collector: CoroutineScopeHolder?, @JvmField val context: CoroutineContext) :
    CoroutineScopeHolder {
    override suspend fun emit(value: Any?) =
        (collector ?: throw IllegalStateException("Flow was released: emission is not allowed")).emit(value)

    fun releaseIntercepted() {
        collector = null
    }
}
