package flags;

import channel.ChannelSender;
import channel.StandardCodec;
import messenger.BinaryMessenger;

/** The Flutter plugin that tells Dart when feature flags change. */
public final class FeatureFlagPlugin {
    public ChannelSender channel;

    public void attach(BinaryMessenger messenger) {
        channel = new ChannelSender(messenger, "feature_flags", StandardCodec.INSTANCE, null);
    }
}
