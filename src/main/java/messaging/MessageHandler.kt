package messaging

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResultSink
import plugin.bridge.MultiPluginHandler

/** Forwards each call to the method handler its owner holds in target; answers nothing while none is. */
class MessageHandler(@JvmField val kind: Int, private val owner: MultiPluginHandler) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResultSink) {
        (owner.target as MethodCallHandler?)?.onMethodCall(call, result)
    }
}
