/*
 * Exercises MultiPluginHandler under Robolectric. Each test builds the handler around a different
 * target object, such as an activity, a result holder, a fragment host, a toolbar, a task, a
 * parcel or a bare scope stack, then calls one handler method. The effects are checked through the
 * seen list, preferences, log output or thrown exceptions. Callbacks from fragments, binders,
 * collectors and threads append to seen, and the final assertion checks both their order and their
 * count.
 */
package plugin.bridge;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Parcel;
import android.view.Menu;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import appcontext.AppContextProvider;
import common.ParcelableData;
import dispatch.ResultHolder;
import flow.CoroutineScopeHolder;
import flowinternal.CoroutineScope;
import fragment.FragmentManagerHost;
import fragment.LifecycleCallback;
import fragment.MenuHost;
import fragment.PermissionRequest;
import imagedecoding.ImageDecoderOptions;
import inject.ContextHolder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import pending.PendingResultHolder;
import reference.ResultRef;
import remote.PendingResult;
import service.BinderHolder;
import service.ServiceBinder;
import task.PendingTask;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
    /**
     * JUnit makes a new instance for each test method, so this list only ever holds calls from the
     * running test.
     */
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void staticHelpers() throws Exception {
        Map<String, Object> map = MultiPluginHandler.jsonObjectToMap(new JSONObject("{\"a\":[1,{\"b\":null},[2]],\"c\":{}}"));
        assertEquals(Arrays.asList(1, Map.of("b", JSONObject.NULL), List.of(2)), map.get("a"));
        assertEquals(Map.of(), map.get("c"));
        // The expected values match whole division that drops the remainder: 5 by 2 gives 2, and 1
        // by 2 gives 0. A partial last chunk is not counted, and zero items give zero chunks.
        assertEquals(List.of(2, 0, 1, 0), List.of(MultiPluginHandler.countChunks(5, 2), MultiPluginHandler.countChunks(0, 2),
            MultiPluginHandler.countChunks(1, 1), MultiPluginHandler.countChunks(1, 2)));
        // Digits and the two keypad symbols pass. '/' and ':' sit just below '0' and just above
        // '9' in ASCII, so they check the edges of the digit range.
        assertEquals(List.of(true, true, true, true, false, false), List.of(MultiPluginHandler.isDtmfChar('0'),
            MultiPluginHandler.isDtmfChar('9'), MultiPluginHandler.isDtmfChar('#'), MultiPluginHandler.isDtmfChar('*'),
            MultiPluginHandler.isDtmfChar('/'), MultiPluginHandler.isDtmfChar(':')));
        // Two calls must return the identical instance, not a new one per call.
        assertSame(MultiPluginHandler.getFallbackInstance(), MultiPluginHandler.getFallbackInstance());
    }

    @Test
    public void storedValuesAreReadAndRemoved() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MultiPluginHandler picker = new MultiPluginHandler(0, activity);
        // The same path appears twice, but the check below expects a one-element set, since
        // preferences store paths as a string set.
        picker.saveImagePickerResult(new ArrayList<>(List.of("/a.png", "/a.png")), "code", null);
        SharedPreferences pickerPrefs = activity.getSharedPreferences("flutter_image_picker_shared_preference", 0);
        assertEquals(Set.of("/a.png"), pickerPrefs.getStringSet("flutter_image_picker_image_path", null));
        // Clearing must empty the whole preference file, not just the path entry.
        picker.clearPickerPreferences();
        assertTrue(pickerPrefs.getAll().isEmpty());

        // The handler below gets no context object, so the application context is supplied through
        // this static field first.
        AppContextProvider.context = RuntimeEnvironment.getApplication();
        MultiPluginHandler store = new MultiPluginHandler(0, (Object) null);
        // Seeds one valid JSON message, one truncated message and a comma-terminated id list.
        // commit writes synchronously, so the reads below see these values.
        store.getPrefs().edit().putString("m1", "{\"a\":1,\"to\":\"x\"}").putString("m2", "{").putString("notification_ids", "m1,m2,").commit();
        // The stored "to" value "x" must come back replaced by the message id, with the whole map
        // wrapped under a "message" key.
        assertEquals(Map.of("message", Map.of("a", 1, "to", "m1")), store.getPendingMessage("m1"));
        // Unparseable JSON yields null rather than an exception, and so does an id with no stored
        // entry.
        assertNull(store.getPendingMessage("m2"));
        assertNull(store.getPendingMessage("m3"));
        // Removing m1 must delete its message key and cut "m1," from the id list, which leaves
        // "m2,".
        store.removeNotificationId("m1");
        assertNull(store.getPrefs().getString("m1", null));
        assertEquals("m2,", store.getPrefs().getString("notification_ids", null));
    }

    @Test
    public void pendingResultIsDispatchedOnce() {
        PendingResult result = new PendingResult() {};
        ResultRef ref = new ResultRef(result);
        PendingResultHolder state = new PendingResultHolder(ref, (pending, code) -> seen.add(List.of(pending, code)));
        MultiPluginHandler handler = new MultiPluginHandler(0, new ResultHolder(state));
        handler.dispatchPendingResult(state);
        // After the reference is cleared, the list must still hold one entry, so this second
        // dispatch adds no callback.
        ref.value = null;
        handler.dispatchPendingResult(state);
        // The single callback carries the original result and the code 2441, and the pending flag
        // must end false.
        assertEquals(List.of(List.of(result, 2441)), seen);
        assertFalse(state.pending);
    }

    @Test
    public void pngIsDecodedFromBuffer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 3 by 2 ARGB image, encoded to PNG in memory, is real input whose size the
        // decoded bitmap must report.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        Bitmap bitmap = new MultiPluginHandler(0, (Object) null).decodeFromBuffer(ByteBuffer.wrap(png.toByteArray()), new ImageDecoderOptions());
        assertEquals(List.of(3, 2), List.of(bitmap.getWidth(), bitmap.getHeight()));
    }

    @Test
    public void permissionsReachRequestingFragment() {
        FragmentManagerHost host = new FragmentManagerHost();
        host.fragmentStore.active.put("f1", new Fragment() {
            @Override
            public void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
                seen.add(List.of(code, List.of(permissions), List.of(grants[0], grants[1])));
            }
        });
        MultiPluginHandler handler = new MultiPluginHandler(0, host);
        Map<String, Boolean> result = new LinkedHashMap<>();
        result.put("camera", true);
        result.put("mic", false);
        // No request is queued yet, so this first call delivers nothing and the fragment manager
        // logs the first warning.
        handler.onPermissionsResult(result);
        // The queued requests are consumed oldest first. The next call uses up the request for the
        // unknown fragment "gone" and logs the second warning, and the call after it reaches f1
        // with code 7.
        host.permissionRequests.add(new PermissionRequest("gone", 1));
        host.permissionRequests.add(new PermissionRequest("f1", 7));
        handler.onPermissionsResult(result);
        handler.onPermissionsResult(result);
        // The LinkedHashMap keeps key order for the permission array, and true and false become 0
        // and -1, the platform's granted and denied values.
        assertEquals(List.of(List.of(7, List.of("camera", "mic"), List.of(0, -1))), seen);
        List<String> warnings = ShadowLog.getLogsForTag("FragmentManager").stream().map(log -> log.msg).toList();
        assertTrue(warnings.get(0).startsWith("No permissions were requested for "));
        assertEquals("Permission request result delivered for unknown Fragment gone", warnings.get(1));
    }

    @Test
    public void flowEmitsToCollectorUntilReleased() throws Throwable {
        // A one-element array lets the lambda pass out the scope it receives, since lambdas
        // capture only effectively final locals.
        CoroutineScope[] scope = new CoroutineScope[1];
        // The collector's emit returns Unit at once, so this continuation is never resumed and can
        // be a no-op.
        Continuation<Unit> done = new Continuation<>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {}
        };
        Function2<CoroutineScope, Continuation<Unit>, Object> block = (receiver, continuation) -> {
            scope[0] = receiver;
            receiver.emit("a", continuation);
            return receiver.emit("b", continuation);
        };
        new MultiPluginHandler(block).runSuspending(new CoroutineScopeHolder() {
            public Object emit(Object value, Continuation<? super Unit> continuation) {
                seen.add(value);
                return Unit.INSTANCE;
            }
        }, done);
        assertEquals(List.of("a", "b"), seen);
        // Once the block has returned, the captured scope must refuse further emits with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> scope[0].emit("c", done));
    }

    @Test
    public void packageNameIsProvided() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
            new MultiPluginHandler(0, new ContextHolder(RuntimeEnvironment.getApplication())).get());
    }

    @Test
    public void popupsDismissedAndMenusPreparedUnlessPopupShows() {
        ActionMenuView menuView = new ActionMenuView();
        menuView.presenter = new ActionMenuView.Presenter();
        menuView.presenter.overflowPopup = new ActionMenuView.Popup();
        menuView.presenter.overflowPopup.showing = true;
        // With selector 16 and an ActionMenuView, the popup must close, and the presenter's close
        // callback adds true as the first entry of seen.
        new MultiPluginHandler(16, menuView).dismissPopups(seen::add);
        assertFalse(menuView.presenter.overflowPopup.showing);

        Activity activity = new Activity() {
            @Override
            public boolean onPrepareOptionsMenu(Menu menu) {
                return seen.add("prepared");
            }
        };
        Toolbar toolbar = new Toolbar();
        // The toolbar's menu host gets a callback wrapping a menu host for the recording activity,
        // and it shares the presenter whose popup is now closed.
        toolbar.menuHost.callbacks.add(new LifecycleCallback(new MenuHost(activity, new RoboMenu())));
        toolbar.menuView.presenter = menuView.presenter;
        // With no popup showing, this call must prepare the menu, adding "prepared" and no further
        // true.
        new MultiPluginHandler(0, toolbar).dismissPopups(seen::add);
        // With the popup reopened, the next call must add nothing, so menus are prepared only
        // while no popup shows.
        menuView.presenter.overflowPopup.showing = true;
        new MultiPluginHandler(0, toolbar).dismissPopups(seen::add);
        assertEquals(List.of(true, "prepared"), seen);
    }

    @Test
    public void failureIsSetOnceAndWakesWaiter() throws Exception {
        PendingTask task = new PendingTask();
        // The waiter blocks in await and records the message of the cause of the Throwable it is
        // handed.
        Thread waiter = new Thread(() -> {
            try {
                seen.add(((Throwable) task.await()).getCause().getMessage());
            } catch (InterruptedException ignored) {}
        });
        waiter.start();
        MultiPluginHandler handler = new MultiPluginHandler(0, task);
        handler.setException(new IOException("first"));
        // A second failure must be ignored, so the waiter sees only "first".
        handler.setException(new IOException("second"));
        // The join is bounded, so a waiter that is never woken fails the assertion instead of
        // hanging the test.
        waiter.join(5000);
        assertEquals(List.of("first"), seen);
    }

    @Test
    public void parcelIsSentOneWayToService() {
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("svc.IRemote");
                // enforceInterface rejects a parcel without the matching token, so recording here
                // proves the token was written first.
                return seen.add(List.of(code, flags, data.readInt(), Arrays.toString(data.createByteArray())));
            }
        };
        ParcelableData data = new ParcelableData(new byte[] {4, 2});
        // The expected record is code 1, flags 1 (IBinder.FLAG_ONEWAY), an int 1 and the bytes [4,
        // 2], after which the callback receives null.
        new MultiPluginHandler(0, data).transactParcel(new BinderHolder(new ServiceBinder("svc.IRemote", binder)), (result.ResultCallback) seen::add);
        assertEquals(Arrays.asList(List.of(1, 1, 1, "[4, 2]"), null), seen);
    }

    @Test
    public void scopeStackChecks() throws Exception {
        // This handler's target is an ArrayDeque used as a stack of scope markers.
        MultiPluginHandler scopes = new MultiPluginHandler(0);
        // An empty stack passes both checks.
        scopes.verifyDataCompleted();
        scopes.expectScope(5);
        ((java.util.ArrayDeque<Object>) scopes.target).push(-1L);
        // With -1 on top, verification fails and reports the stack size and the top scope.
        IOException error = assertThrows(IOException.class, scopes::verifyDataCompleted);
        assertEquals("data item not completed, stackSize: 1 scope: -1", error.getMessage());
        // A top of -1 fails a check for 5 and passes a check for -1.
        assertThrows(IOException.class, () -> scopes.expectScope(5));
        scopes.expectScope(-1);
        ((java.util.ArrayDeque<Object>) scopes.target).push(7L);
        // This passes although 7 differs from 5, so only a top of -1 is held to an exact match
        // here.
        scopes.expectScope(5);
    }
}
