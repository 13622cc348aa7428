/*
 * Writes values in Flutter's standard binary format: each value is a one-byte type tag and then
 * its payload, little-endian, and strings, byte arrays, lists and maps carry a variable-width size
 * prefix. A method call is the name followed by the arguments, and an envelope starts with 0 for
 * success or 1 for error. Lists and maps are written and read recursively; an unsupported value,
 * or an unknown tag when reading, throws IllegalArgumentException.
 */
package channel

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import platformchannel.MethodResult

/** Flutter's standard binary codec: null, booleans, ints, longs, doubles, strings, bytes, lists, maps. */
class StandardCodec : MethodCodec {
    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }

    fun encodeMessage(value: Any?): ByteBuffer = encode { write(it, value) }

    fun decodeMessage(message: ByteBuffer?): Any? = message?.let { read(it.order(ByteOrder.LITTLE_ENDIAN)) }

    override fun encodeMethodCall(call: MethodCall) = encode { write(it, call.method); write(it, call.arguments) }

    override fun decodeMethodCall(message: ByteBuffer): MethodCall {
        // A ByteBuffer is big-endian by default, so the byte order is set before any multi-byte
        // read.
        message.order(ByteOrder.LITTLE_ENDIAN)
        return MethodCall(read(message) as String, read(message))
    }

    override fun encodeSuccessEnvelope(result: Any?) = encode { it.write(0); write(it, result) }

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        encode { it.write(1); write(it, code); write(it, message); write(it, details) }

    override fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult) {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        // The first byte picks the branch: 0 reads one result, and any other value reads code,
        // message and details in turn.
        if (envelope.get().toInt() == 0) result.success(read(envelope))
        else result.error(read(envelope) as String, read(envelope) as String?, read(envelope))
    }

    private fun encode(block: (ByteArrayOutputStream) -> Unit): ByteBuffer {
        val out = ByteArrayOutputStream()
        block(out)
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
    }

    private fun little(out: ByteArrayOutputStream, value: Long, bytes: Int) {
        // Writes the lowest byte first; ByteArrayOutputStream.write keeps only the low 8 bits of
        // each shifted value.
        for (i in 0 until bytes) out.write((value shr (8 * i)).toInt())
    }

    /**
     * Sizes below 254 take one byte; 254 marks a two-byte size and 255 a four-byte size, so a size
     * of 300 is written as 254, 0x2C, 0x01.
     */
    private fun writeSize(out: ByteArrayOutputStream, size: Int) = when {
        size < 254 -> out.write(size)
        size <= 0xffff -> { out.write(254); little(out, size.toLong(), 2) }
        else -> { out.write(255); little(out, size.toLong(), 4) }
    }

    private fun writeBytes(out: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(out, bytes.size)
        out.write(bytes)
    }

    private fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int -> { out.write(3); little(out, value.toLong(), 4) }
            is Long -> { out.write(4); little(out, value, 8) }
            is Double -> {
                out.write(6)
                // Pads with zeros so that the double starts at a multiple of 8 from the message
                // start. For example, in a call named "x" with a double argument, tag 6 sits at
                // offset 3, padding fills offsets 4 to 7, and the double starts at 8.
                while (out.size() % 8 != 0) out.write(0)
                little(out, value.toRawBits(), 8)
            }
            is String -> { out.write(7); writeBytes(out, value.toByteArray()) }
            is ByteArray -> { out.write(8); writeBytes(out, value) }
            is List<*> -> { out.write(12); writeSize(out, value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.write(13)
                writeSize(out, value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Masking to 0..255 keeps the marker bytes 254 and 255 from reading as negative numbers.
     */
    private fun readSize(buffer: ByteBuffer) = when (val size = buffer.get().toInt() and 0xff) {
        254 -> buffer.short.toInt() and 0xffff
        255 -> buffer.int
        else -> size
    }

    private fun readBytes(buffer: ByteBuffer) = ByteArray(readSize(buffer)).also { buffer.get(it) }

    private fun read(buffer: ByteBuffer): Any? = when (buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int
        4 -> buffer.long
        6 -> {
            // Skips the padding the writer added; the two line up only when positions count from
            // the message's first byte.
            while (buffer.position() % 8 != 0) buffer.get()
            buffer.double
        }
        7 -> String(readBytes(buffer))
        8 -> readBytes(buffer)
        12 -> MutableList(readSize(buffer)) { read(buffer) }
        13 -> HashMap<Any?, Any?>().apply { repeat(readSize(buffer)) { put(read(buffer), read(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }
}
