package keyevent

import channel.BinaryCodecHolder
import channel.ChannelSender
import channel.MethodCodec

/** The channel that key events go to Dart on. */
class KeyEventChannel(holder: BinaryCodecHolder, name: String, codec: MethodCodec, taskQueue: Any?) :
    ChannelSender(holder.messenger, name, codec, taskQueue)
