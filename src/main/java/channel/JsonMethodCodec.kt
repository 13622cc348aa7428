/*
 * Encodes method calls and replies as UTF-8 JSON text. A call is an object with "method" and
 * "args", a success envelope is a one-element array, and an error envelope is a three-element
 * array of code, message and details; decoding turns JSON null back into null.
 */
package channel

import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import platformchannel.MethodResult

/** Method calls as {"method", "args"} and envelopes as [result] or [code, message, details], in UTF-8 JSON. */
class JsonMethodCodec : MethodCodec {
    companion object {
        @JvmField
        val INSTANCE = JsonMethodCodec()
    }

    override fun encodeMethodCall(call: MethodCall) =
        encode(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)))

    override fun decodeMethodCall(message: ByteBuffer): MethodCall {
        val json = JSONObject(decode(message))
        return MethodCall(json.getString("method"), unwrap(json.opt("args")))
    }

    override fun encodeSuccessEnvelope(result: Any?) = encode(JSONArray().put(JSONObject.wrap(result)))

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        encode(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))

    override fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult) {
        val json = JSONArray(decode(envelope))
        // The array's length alone picks the branch: [42] goes to success with 42, while ["E1",
        // "bad", null] goes to error with code E1, message bad and null details.
        if (json.length() == 1) result.success(unwrap(json.opt(0)))
        else result.error(json.getString(0), unwrap(json.opt(1)) as String?, unwrap(json.opt(2)))
    }

    private fun encode(json: Any) = ByteBuffer.wrap(json.toString().toByteArray())

    /**
     * Reads every remaining byte, which moves the buffer's position to its limit.
     */
    private fun decode(buffer: ByteBuffer) = String(ByteArray(buffer.remaining()).also { buffer.get(it) })

    private fun unwrap(value: Any?) = if (value == JSONObject.NULL) null else value
}
