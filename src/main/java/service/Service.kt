package service

import android.os.IBinder
import binder.BinderProxy

class ServiceBinder(descriptor: String, remote: IBinder) : BinderProxy(descriptor, remote)

/** Holds the binder of a bound service. */
class BinderHolder(private val service: ServiceBinder) {
    fun getService(): Any = service
}
