package binder

import android.os.IBinder

object BinderConstants {
    const val code = 1
}

/** A remote service's binder with the interface descriptor it expects. */
open class BinderProxy(@JvmField val descriptor: String, @JvmField val remote: IBinder)
