/*
 * Tests message channels over Loopback, an in-memory messenger that hands each message straight to
 * the handler registered on its channel. The tests cover the feature flag plugin's outgoing call,
 * MultiPluginHandler forwarding on three channels, the key event sender, and round trips through
 * both codecs. Recorder turns each reply into a list entry, so the answers compare with
 * assertEquals.
 */
package plugin.bridge;

import static org.junit.Assert.*;

import app.dispatch.TaskRunner;
import channel.BinaryCodecHolder;
import channel.ChannelSender;
import channel.JsonMethodCodec;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodCodec;
import channel.StandardCodec;
import flags.FeatureFlagPlugin;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import messenger.BinaryMessenger;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platformchannel.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /** Delivers each message to the handler registered on its channel, and records it. */
    static final class Loopback implements BinaryMessenger {
        /**
         * Keyed by channel name: a later registration replaces the earlier one, and a null handler
         * stops delivery.
         */
        final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        /**
         * Each entry is {channel, message}, which the tests read back as index 0 and 1.
         */
        final List<Object[]> sent = new ArrayList<>();

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            sent.add(new Object[] {channel, message});
            BinaryMessageHandler handler = handlers.get(channel);
            // Delivery is synchronous, and the reply wrapper drops replies when the sender gave no
            // callback.
            if (handler != null) handler.onMessage(message, reply -> { if (callback != null) callback.reply(reply); });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler, Object taskQueue) {
            handlers.put(channel, handler);
        }
    }

    /** Records what a result is given. */
    static final class Recorder implements channel.MethodResultSink {
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Arrays.asList is used because it accepts a null message or details.
            answers.add(Arrays.asList(code, message, details));
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    private final Loopback messenger = new Loopback();

    @Test
    public void featureFlagChangeIsSentToDart() {
        FeatureFlagPlugin plugin = new FeatureFlagPlugin();
        // Kind 5 fails with UninitializedPropertyAccessException until attach gives the plugin a
        // messenger.
        assertThrows(kotlin.UninitializedPropertyAccessException.class, () -> new TaskRunner(5, plugin).run());
        plugin.attach(messenger);
        new TaskRunner(5, plugin).run();
        MethodCall call = StandardCodec.INSTANCE.decodeMethodCall((ByteBuffer) messenger.sent.get(0)[1]);
        assertEquals("onFeatureFlagsCallback", call.method);
        assertEquals(Map.of(), call.arguments);
    }

    @Test
    public void registeredChannelsForwardToTarget() {
        String[] names = {"flutter/scribe", "flutter/spellcheck", "flutter/mousecursor"};
        MethodCodec[] codecs = {JsonMethodCodec.INSTANCE, StandardCodec.INSTANCE, StandardCodec.INSTANCE};
        // Each index pairs a channel with its codec and the kind given to MultiPluginHandler, so
        // scribe uses JSON with kind 21.
        int[] kinds = {21, 22, 0};
        for (int i = 0; i < 3; i++) {
            MultiPluginHandler handler = new MultiPluginHandler(messenger, kinds[i]);
            Recorder recorder = new Recorder();
            ChannelSender dart = new ChannelSender(messenger, names[i], codecs[i], null);
            // There is no target yet, so the call gets no answer and the recorder stays empty.
            dart.send("activate", "x", recorder);
            assertEquals(List.of(), recorder.answers);
            // The answer joins the method and the arguments, so activate and x give activatex.
            handler.target = (MethodCallHandler) (call, result) -> result.success(call.method + call.arguments);
            dart.send("activate", "x", recorder);
            handler.target = (MethodCallHandler) (call, result) -> result.error("bad", "no", null);
            dart.send("activate", "x", recorder);
            handler.target = (MethodCallHandler) (call, result) -> result.notImplemented();
            dart.send("activate", "x", recorder);
            // Each send made after a target is set yields exactly one answer, in send order.
            assertEquals(List.of("activatex", Arrays.asList("bad", "no", null), "notImplemented"), recorder.answers);
        }
    }

    @Test
    public void keyEventChannelSendsJson() {
        MultiPluginHandler handler = new MultiPluginHandler(new BinaryCodecHolder(messenger));
        ((ChannelSender) handler.target).send("keydown", Map.of("keyCode", 4), null);
        // The sender that MultiPluginHandler builds from the holder writes to flutter/keyevent
        // using the JSON codec.
        assertEquals("flutter/keyevent", messenger.sent.get(0)[0]);
        MethodCall call = JsonMethodCodec.INSTANCE.decodeMethodCall((ByteBuffer) messenger.sent.get(0)[1]);
        assertEquals("{\"keyCode\":4}", call.arguments.toString());
    }

    @Test
    public void standardCodecRoundTrips() {
        Map<Object, Object> map = new HashMap<>();
        // 1L << 40 is 1099511627776, which is too big for an int, so it must come back as a Long.
        map.put("k", List.of(1, -2L, 1L << 40));
        // List.equals treats Integer and Long as unequal, so the decode must keep 7 and 1 as
        // Integer and -2L as Long; é repeated 300 times is 600 UTF-8 bytes.
        List<Object> values = Arrays.asList(null, true, false, 7, 1L << 40, 2.5, "é".repeat(300), map, List.of());
        StandardCodec codec = StandardCodec.INSTANCE;
        ByteBuffer call = codec.encodeMethodCall(new MethodCall("m", Arrays.asList("x", values)));
        assertEquals(Arrays.asList("x", values), codec.decodeMethodCall(call).arguments);
        // Arrays lack value equality, so the byte array round trip needs assertArrayEquals.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) codec.decodeMessage(codec.encodeMessage(new byte[] {1, 2})));
        assertEquals(values, codec.decodeMessage(codec.encodeMessage(values)));
    }

    @Test
    public void jsonCodecRoundTrips() throws Exception {
        JsonMethodCodec codec = JsonMethodCodec.INSTANCE;
        MethodCall call = codec.decodeMethodCall(codec.encodeMethodCall(new MethodCall("m", Map.of("a", List.of(1, "b")))));
        assertEquals("m", call.method);
        assertEquals("{\"a\":[1,\"b\"]}", call.arguments.toString());
        Recorder recorder = new Recorder();
        // A success envelope with null yields null, and an error envelope keeps its null message
        // and its details of 3.
        codec.decodeEnvelope(codec.encodeSuccessEnvelope(null), recorder);
        codec.decodeEnvelope(codec.encodeErrorEnvelope("code", null, 3), recorder);
        assertEquals(Arrays.asList(null, Arrays.asList("code", null, 3)), recorder.answers);
    }
}
