/*
 * Drives MultiPluginHandler as the method-call handler for platform views. It works over a
 * PlatformViewHost that wraps a handler and controller built on the Robolectric application. The
 * constructor registers a "map" factory that records each creation argument and attaches a touch
 * listener that records actions. The call helper sends one method call and returns what the
 * recorder received, which the tests check alongside the controller's map of views by id.
 */
package plugin.bridge;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import channel.MethodCall;
import channel.StandardCodec;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platformhost.PlatformViewHost;
import platformview.PlatformView;
import platformview.PlatformViewFactory;

@RunWith(RobolectricTestRunner.class)
public class PlatformViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PlatformViewsController controller = new PlatformViewsController(context);
    private final PlatformViewHost host = new PlatformViewHost(new PlatformViewsHandler(controller));
    /**
     * Each test gets a new controller and handler, so views created in one test never reach
     * another.
     */
    private final MultiPluginHandler handler = new MultiPluginHandler(0, host);
    private final List<Object> createArgs = new ArrayList<>();
    private final List<Object> touches = new ArrayList<>();

    public PlatformViewsTest() {
        controller.registry.factories.put("map", new PlatformViewFactory(StandardCodec.INSTANCE) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                createArgs.add(args);
                View view = new View(context);
                view.setOnTouchListener((v, event) -> touches.add(event.getAction()));
                // The view is built once per create, and the returned lambda hands back that same
                // view.
                return () -> view;
            }
        });
    }

    /**
     * A success answer shows up as a one-element list holding its value, and an error as a list
     * whose first element is the code.
     */
    private List<Object> call(String method, Object arguments) {
        ChannelsTest.Recorder recorder = new ChannelsTest.Recorder();
        handler.onMethodCall(new MethodCall(method, arguments), recorder);
        return recorder.answers;
    }

    private static Map<String, Object> create(int id, String type, byte[] params) {
        // Map.of is immutable, so it is copied into a HashMap before params is added. The RTL
        // direction lets the create test check that it reaches the view.
        Map<String, Object> map = new HashMap<>(Map.of("id", id, "viewType", type, "direction", View.LAYOUT_DIRECTION_RTL));
        if (params != null) map.put("params", params);
        return map;
    }

    private static String errorCode(List<Object> answers) {
        return ((List<?>) answers.get(0)).get(0).toString();
    }

    @Test
    public void createPutsFactoryViewUnderItsId() {
        // The params are the codec's encoding of "args", and the factory must receive them decoded
        // back to "args". Without params it receives null.
        assertEquals(Arrays.asList((Object) null), call("create", create(1, "map", StandardCodec.INSTANCE.encodeMessage("args").array())));
        assertEquals(Arrays.asList((Object) null), call("create", create(2, "map", null)));
        assertEquals(Arrays.asList("args", null), createArgs);
        assertEquals(View.LAYOUT_DIRECTION_RTL, controller.platformViews.get(1).getView().getRawLayoutDirection());
        // An unregistered view type must answer an error and leave nothing stored under id 3.
        assertEquals("error", errorCode(call("create", create(3, "list", null))));
        assertNull(controller.platformViews.get(3));
    }

    @Test
    public void viewCallsActOnCreatedViewOrAnswerError() {
        call("create", create(1, "map", null));
        View view = controller.platformViews.get(1).getView();
        // The touch is given positionally: view id 1, down time 10, event time 20 as a long, and
        // action 0, which is ACTION_DOWN and the value touches must record.
        List<Object> touch = Arrays.asList(1, 10, 20L, 0, 1, List.of(), List.of(), 0, 0, 1.0, 1.0, 0, 0, 0, 0, 5);
        // Dispose runs last, so the three calls before it still find view 1.
        List<List<Object>> answers = List.of(
            call("clearFocus", 1),
            call("setDirection", Map.of("id", 1, "direction", View.LAYOUT_DIRECTION_LTR)),
            call("touch", touch),
            call("dispose", Map.of("id", 1)));
        assertEquals(View.LAYOUT_DIRECTION_LTR, view.getRawLayoutDirection());
        assertEquals(List.of(0), touches);
        assertNull(controller.platformViews.get(1));
        for (List<Object> answer : answers) assertEquals(Arrays.asList((Object) null), answer);

        // Id 9 was never created, and view 1 is disposed by now, so each call must answer an error
        // instead of throwing.
        assertEquals("error", errorCode(call("clearFocus", 9)));
        assertEquals("error", errorCode(call("setDirection", Map.of("id", 9, "direction", 0))));
        assertEquals("error", errorCode(call("touch", touch)));
        assertEquals("error", errorCode(call("dispose", Map.of("id", 9))));
    }

    @Test
    public void otherCalls() {
        // No FlutterJNI is set yet, so the answer must be false.
        assertEquals(List.of(false), call("isSurfaceControlEnabled", null));
        controller.flutterJNI = new FlutterJNI();
        controller.flutterJNI.surfaceControlEnabled = true;
        assertEquals(List.of(true), call("isSurfaceControlEnabled", null));
        // An unknown method must answer notImplemented.
        assertEquals(List.of("notImplemented"), call("offset", null));
        host.platformViewsHandler = null;
        // Without a platform views handler, a call must produce no answer at all.
        assertEquals(List.of(), call("create", create(1, "map", null)));
    }
}
