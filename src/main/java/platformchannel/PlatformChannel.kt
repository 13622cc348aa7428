/*
 * Declares the reply interface a method call answers through, and TouchEvent, which carries the
 * fields of one touch for a platform view.
 */
package platformchannel

/**
 * There are three ways to answer: success with a value, error with a code plus an optional message
 * and details, or notImplemented.
 */
interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

/** A touch for a platform view, as the platform views channel sends it. */
class TouchEvent(
    @JvmField val viewId: Int,
    @JvmField val downTime: Number,
    @JvmField val eventTime: Number,
    @JvmField val action: Int,
    @JvmField val pointerCount: Int,
    @JvmField val rawPointerPropertiesList: Any?,
    @JvmField val rawPointerCoords: Any?,
    @JvmField val metaState: Int,
    @JvmField val buttonState: Int,
    @JvmField val xPrecision: Float,
    @JvmField val yPrecision: Float,
    @JvmField val deviceId: Int,
    @JvmField val edgeFlags: Int,
    @JvmField val source: Int,
    @JvmField val flags: Int,
    @JvmField val motionEventId: Long
)
