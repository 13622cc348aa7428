package imagedecoding

import android.graphics.ImageDecoder

class ImageDecoderOptions

/** Decodes into software memory, so the bitmap's pixels can be read and copied. */
class DecoderHeaderListener(@JvmField val handler: Any) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
