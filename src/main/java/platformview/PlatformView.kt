package platformview

import android.content.Context
import android.view.View
import channel.StandardCodec

/** An Android view embedded in Flutter; made by the caller's factory. */
interface PlatformView {
    val view: View?
}

/** Makes platform views of one type; supplied by the caller. */
abstract class PlatformViewFactory(@JvmField val createArgsCodec: StandardCodec) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
