package channel

import java.nio.ByteBuffer
import messenger.BinaryMessenger
import platformchannel.MethodResult

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResultSink)
}

/** Where a method call's answer goes. */
interface MethodResultSink : MethodResult

/** Encodes method calls and their answers (envelopes) for a channel. */
interface MethodCodec {
    fun encodeMethodCall(call: MethodCall): ByteBuffer
    fun decodeMethodCall(message: ByteBuffer): MethodCall
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer

    /** Hands the envelope's value to result.success, or its error to result.error. */
    fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult)
}

/** A named method channel on a messenger. */
open class ChannelSender(
    private val messenger: BinaryMessenger,
    @JvmField val name: String,
    @JvmField val codec: MethodCodec,
    private val taskQueue: Any?
) {
    fun send(method: String, arguments: Any?, callback: MethodResult?) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments)), callback?.let {
            BinaryMessenger.BinaryReply { reply -> if (reply == null) it.notImplemented() else codec.decodeEnvelope(reply, it) }
        })
    }

    fun setHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(codec.decodeMethodCall(message!!), object : MethodResultSink {
                    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                    override fun error(code: String, message: String?, details: Any?) =
                        reply.reply(codec.encodeErrorEnvelope(code, message, details))
                    override fun notImplemented() = reply.reply(null)
                })
            }
        }, taskQueue)
    }
}

/** The messenger a binary channel is built on. */
class BinaryCodecHolder(@JvmField val messenger: BinaryMessenger)

/** The scribe channel speaks JSON. */
object SpellCheckCodec {
    @JvmField
    val INSTANCE: MethodCodec = JsonMethodCodec.INSTANCE
}
