package flow

interface CoroutineRunner {
    suspend fun runSuspending(collector: CoroutineScopeHolder)
}

/** Collects the values a flow emits. */
interface CoroutineScopeHolder {
    suspend fun emit(value: Any?)
}
