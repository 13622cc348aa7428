/*
 * Packs many unrelated Android and Flutter plugin callbacks into one class whose instances each
 * hold an integer kind and an untyped target, and every method casts target to the type it needs.
 * The constructor picks the target: a collection used as a backing store, a surface, a result
 * target, a function, a key-event channel, or nothing after registering a message handler on a
 * named Flutter channel. Work comes in through platform-view method calls, permission results,
 * binder transactions, image decoding and coroutine runs. Results go out through result sinks,
 * callbacks or SharedPreferences. A method called on an instance built with a different target
 * type fails with ClassCastException, so each method must be paired with the constructor that
 * supplies its target.
 */
package plugin.bridge

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import android.util.SparseIntArray
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import io.flutter.embedding.engine.FlutterJNI

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Objects

import kotlin.coroutines.coroutineContext
import kotlin.jvm.functions.Function2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import activityresult.FragmentLifecycleHandler
import appcontext.AppContextProvider
import binder.BinderConstants
import binder.BinderProxy
import callback.ResultCallbackHandler
import channel.BinaryCodecHolder
import channel.ChannelSender
import channel.JsonMethodCodec
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResultSink
import channel.SpellCheckCodec
import channel.StandardCodec
import common.ArgumentChecks
import common.ParcelableData
import dispatch.ResultHolder
import flow.CoroutineRunner
import flow.CoroutineScopeHolder
import flowinternal.CoroutineScope
import fragment.FragmentManagerHost
import fragment.LifecycleCallback
import future.TaskException
import future.TaskStateUpdater
import imagedecoding.DecoderHeaderListener
import imagedecoding.ImageDecoderOptions
import inject.ContextHolder
import keyevent.KeyEventChannel
import menu.MenuCallback
import messaging.MessageHandler
import messenger.BinaryMessenger
import pending.PendingResultHolder
import platformchannel.TouchEvent
import platformhost.PlatformViewHost
import remote.PendingResult
import remote.ResultListener
import remote.ResultRequestHandler
import remote.ResultTarget
import result.ResultCallback
import service.BinderHolder
import service.ServiceBinder
import surface.SurfaceHolder
import task.PendingTask

/**
 * Implements several callback interfaces at once; which of them is meaningful for a given instance
 * depends on what target holds, not on the declared interfaces.
 */
class MultiPluginHandler : ResultListener, ResultCallbackHandler, CoroutineRunner, FragmentLifecycleHandler, MethodCallHandler, ResultRequestHandler {

    /**
     * Discriminator set once by each constructor; dismissPopups branches on it (16 versus anything
     * else) and the BinaryMessenger constructor uses it to choose a channel.
     */
    @JvmField
    val kind: Int

    /**
     * Polymorphic payload that methods cast to an Activity, SharedPreferences, ArrayDeque,
     * PlatformViewHost, PendingTask and other types; getPrefs is the only method that assigns it
     * after construction.
     */
    @JvmField
    var target: Any?

    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Stores both values as given with no checks, so a null target is accepted here and only fails
     * when a method casts or dereferences it.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    // The backing store depends on the kind.
    constructor(kind: Int) {
        this.kind = kind
        // Kind 10 gets a HashMap and kind 25 a SparseIntArray; every other kind gets an ArrayDeque
        // with initial capacity 16, which is the store peekScope, expectScope and
        // verifyDataCompleted read.
        if (kind != 10) {
            if (kind != 25) {
                this.target = ArrayDeque<Any>(16)
                return
            } else {
                this.target = SparseIntArray()
                return
            }
        } else {
            this.target = HashMap<Any, Any>()
            return
        }
    }

    /**
     * Uses kind 15 and rejects a null ResultTarget immediately through Objects.requireNonNull
     * rather than failing later on first use.
     */
    constructor(resultTarget: ResultTarget) {
        kind = 15
        target = Objects.requireNonNull(resultTarget)
    }

    /**
     * Uses kind 3; the argument check runs before the assignment, so a null holder never becomes
     * the target.
     */
    constructor(surfaceHolder: SurfaceHolder) {
        kind = 3
        ArgumentChecks.checkNotNull(surfaceHolder)
        target = surfaceHolder
    }

    /**
     * Leaves target null and registers a MessageHandler that receives this instance: kind 21
     * listens on "flutter/scribe", kind 22 on "flutter/spellcheck", and any other kind on
     * "flutter/mousecursor".
     */
    constructor(messenger: BinaryMessenger, kind: Int) {
        this.kind = kind
        this.target = null
        when (kind) {
            21 -> {
                val handler = MessageHandler(22, this)
                ChannelSender(messenger, "flutter/scribe", SpellCheckCodec.INSTANCE, null).setHandler(handler)
            }

            22 -> {
                val handler = MessageHandler(23, this)
                ChannelSender(
                    messenger,
                    "flutter/spellcheck",
                    StandardCodec.INSTANCE,
                    null
                ).setHandler(handler)
            }

            else -> {
                val handler = MessageHandler(20, this)
                ChannelSender(
                    messenger,
                    "flutter/mousecursor",
                    StandardCodec.INSTANCE,
                    null
                ).setHandler(handler)
            }
        }
    }

    /**
     * Uses kind 18 and stores a KeyEventChannel on "flutter/keyevent" with the JSON method codec
     * as the target.
     */
    constructor(holder: BinaryCodecHolder) : this(
        18,
        KeyEventChannel(holder, "flutter/keyevent", JsonMethodCodec.INSTANCE, null)
    )

    /**
     * Uses kind 9. runSuspending casts target to a one-parameter suspend function, which at
     * runtime is a Function2 whose second argument is the continuation.
     */
    constructor(function: Function2<*, *, *>) : this(9, function)

    companion object {
        @JvmField
        var fallbackInstance: MultiPluginHandler? = null

        @JvmField
        var defaultInstance: MultiPluginHandler? = null

        // Creates the instance on first call through the (kind, flag) constructor, which delegates
        // with a null target, and returns the cached one on every later call.
        @JvmStatic
        fun getFallbackInstance(): MultiPluginHandler {
            if (MultiPluginHandler.fallbackInstance == null) {
                MultiPluginHandler.fallbackInstance = MultiPluginHandler(27, false)
            }
            return fallbackInstance!!
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToList(array: JSONArray): ArrayList<Any?> {
            // Walks indices in order and converts nested JSONArray and JSONObject values
            // recursively, so the result holds only lists, maps and leaf values. JSONObject.NULL
            // entries are neither type and are added unchanged.
            var i = 0
            val list: ArrayList<Any?> = ArrayList()
            while (true) {
                if (i >= array.length()) {
                    return list
                }
                var value: Any = array[i]
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                list.add(value)
                ++i
            }
        }

        // Mirrors jsonArrayToList for objects; the two call each other for nesting. The result is
        // a HashMap, so the key order of the JSON text is not kept.
        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObjectToMap(obj: JSONObject): HashMap<String, Any?> {
            val map: HashMap<String, Any?> = HashMap()
            val iterator: Iterator<String> = obj.keys()
            while (true) {
                if (!iterator.hasNext()) {
                    return map
                }
                val key: String = iterator.next()
                var value: Any = obj[key]
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                map[key] = value
            }
        }

        // Counts the chunks of chunkSize items that count items fill.
        @JvmStatic
        fun countChunks(count: Int, chunkSize: Int): Int {
            // chunks counts completed chunks and current counts items in the chunk being filled.
            // For a positive chunkSize, current drops back to 0 at each full chunk, so the result
            // is count / chunkSize. For example, 5 and 2 give full chunks at the 2nd and 4th
            // items, leave current at 1, and return 2.
            var chunks = 0
            var current = 0

            var i = 0
            while (i < count) {
                current++
                if (current == chunkSize) {
                    chunks++
                    current = 0
                } else if (current > chunkSize) {
                    current = 1
                    chunks++
                }
                ++i
            }

            return if (current + 1 > chunkSize) chunks + 1 else chunks
        }

        // Digits, '#' or '*'.
        @JvmStatic
        fun isDtmfChar(code: Int): Boolean {
            // Codes 48 to 57 are the ASCII digits. Below 48, only 35 and 42 pass, and above 57
            // nothing passes.
            return if (48 <= code) {
                code <= 57 || code == 35 || code == 42
            } else code == 35 || code == 42
        }
    }

    /**
     * Target must be an Activity. This empties the same preference file that saveImagePickerResult
     * writes, and apply persists the change asynchronously.
     */
    fun clearPickerPreferences() {
        (target as Activity).getSharedPreferences("flutter_image_picker_shared_preference", Context.MODE_PRIVATE).edit().clear()
            .apply()
    }

    /**
     * Target must be a ResultHolder.
     */
    override fun dispatchPendingResult(result: Any) {
        val holder = result as PendingResultHolder
        val state = (target as ResultHolder).state
        var pending: PendingResult?
        synchronized(state) {
            // The pending flag is cleared and the stored result read under the state's lock, so
            // both happen as one step for other code that synchronizes on state. Dispatching
            // happens after the lock is released.
            state.pending = false
            val ref = state.resultRef
            pending = (ref.value as PendingResult?)
        }
        // When no pending result was stored, nothing is dispatched and only the flag is cleared.
        pending?.let {
            val dispatcher = state.dispatcher
            dispatcher.dispatch(it, 2441)
        }
    }

    fun decodeFromBuffer(
        buffer: ByteBuffer,
        options: ImageDecoderOptions
    ): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        try {
            // DecoderHeaderListener receives this instance. Only IOException is turned into a
            // logged null; any other exception from decoding reaches the caller.
            return ImageDecoder.decodeBitmap(source, DecoderHeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            return null
        }
    }

    /**
     * Expects a map from permission name to Boolean granted. A null or non-Boolean value fails the
     * cast.
     */
    override fun onPermissionsResult(result: Any) {
        val map = result as Map<*, *>
        // Permission names and grant codes are paired by iteration position over the same map's
        // keys and values.
        val permissions = map.keys.map { it as String }.toTypedArray()
        val list = ArrayList(map.values)
        val grantResults = IntArray(list.size)
        for (i in list.indices) {
            grantResults[i] = if (list[i] as Boolean) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val host = target as FragmentManagerHost
        // Requests are matched to results first-in first-out. The request is removed from the
        // deque even when its fragment cannot be found, so that result is dropped after the
        // warning.
        val request = host.permissionRequests.pollFirst()
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
        } else {
            val fragmentId = request.fragmentId
            val fragment = host.fragmentStore.findFragment(fragmentId)
            if (fragment == null) {
                Log.w(
                    "FragmentManager",
                    "Permission request result delivered for unknown Fragment $fragmentId"
                )
            } else fragment.onRequestPermissionsResult(request.requestCode, permissions, grantResults)
        }
    }

    /**
     * Target must be the suspend function supplied through the Function2 constructor. The scope
     * wraps the collector together with the caller's coroutine context.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun runSuspending(collector: CoroutineScopeHolder) {
        val scope = CoroutineScope(collector, coroutineContext)
        try {
            (target as suspend (CoroutineScope) -> Unit).invoke(scope)
        } finally {
            // Runs whether the function completes, throws or is cancelled, so the scope is always
            // released after the call.
            scope.releaseIntercepted()
        }
    }

    /**
     * Looks up a JSON string stored under messageId. It returns null when nothing is stored or the
     * JSON does not parse, and otherwise returns a one-entry map whose "message" holds the parsed
     * fields.
     */
    fun getPendingMessage(messageId: String): HashMap<String, Any?>? {
        val string = getPrefs().getString(messageId, null)
        return string?.let {
            try {
                val map = HashMap<String, Any?>(1)
                val message = jsonObjectToMap(JSONObject(string))
                // Added after parsing, so it overwrites any "to" field that the stored JSON
                // already had.
                message["to"] = messageId
                map["message"] = message
                map
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Target must be a ContextHolder. A null package name becomes a NullPointerException instead
     * of a null return.
     */
    public override fun get(): Any? {
        val packageName: String? = (this.target as ContextHolder).context.getPackageName()
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        } else return packageName
    }

    /**
     * Fills target lazily on first use, so an instance that calls this must start with a null
     * target or one that already holds these SharedPreferences.
     */
    fun getPrefs(): SharedPreferences {
        if (target == null) {
            target = AppContextProvider.context.getSharedPreferences(
                "io.flutter.plugins.firebase.messaging", Context.MODE_PRIVATE
            )
        }
        return target as SharedPreferences
    }

    /**
     * The branch is chosen by kind, not by the runtime type of target, so kind 16 must come with
     * an ActionMenuView and every other kind with a Toolbar.
     */
    fun dismissPopups(callback: MenuCallback) {
        when (kind) {
            // A missing presenter is skipped silently.
            16 -> {
                val handler = (target as ActionMenuView).presenter
                if (handler != null) {
                    handler.dismissPopups(callback)
                }
            }

            else -> {
                with(target as Toolbar) {
                    val presenter = menuView.presenter
                    if (presenter != null) {
                        val popup = presenter.overflowPopup
                        // While the overflow popup is showing, the method returns before any menu
                        // is prepared.
                        if (popup != null && popup.isShowing()) return
                    }

                    // Each registered callback is cast to LifecycleCallback and its host is asked
                    // to prepare the menu, in registration order.
                    val iterator = menuHost.callbacks.iterator()
                    while (iterator.hasNext()) {
                        (iterator.next() as LifecycleCallback).host.prepareMenu()
                    }
                }
            }
        }
    }

    /**
     * Removes the stored message and then strips "id," from the comma-terminated
     * "notification_ids" list, using two separate editors that are each applied asynchronously.
     */
    fun removeNotificationId(messageId: String?) {
        getPrefs().edit().remove(messageId).apply()
        val string: String? = getPrefs().getString("notification_ids", "")
        if (!string.isNullOrEmpty()) {
            // For example, removing "b" from "a,b,c," leaves "a,c,". The !! means a null messageId
            // throws here once the list is non-empty.
            val replace: String = string.replace(messageId!! + ",", "")
            getPrefs().edit().putString("notification_ids", replace).apply()
        }
    }

    /**
     * Target must be a PlatformViewHost.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResultSink) {
        var surfaceControlEnabled = false
        val host = target as PlatformViewHost
        // While the host has no platformViewsHandler, the call is never answered through result.
        if (host.platformViewsHandler != null) {
            val method = call.method
            val arguments = call.arguments
            // Only IllegalStateException is reported back as an "error" whose message is the stack
            // trace. Cast failures on malformed arguments propagate out of the method without a
            // reply.
            when (method) {
                "create" -> {
                    val map = arguments as Map<*, *>
                    var byteBuffer: ByteBuffer? = null
                    // "params" is optional. When it is absent, the factory receives null creation
                    // arguments instead of decoded ones.
                    if (map.containsKey("params")) {
                        byteBuffer = ByteBuffer.wrap(map["params"] as ByteArray)
                    }
                    try {
                        val viewId = map["id"] as Int
                        val viewType = map["viewType"] as String
                        val direction = map["direction"] as Int
                        val controller = host.platformViewsHandler!!.controller
                        // An unregistered viewType and a factory that returns a view-less
                        // PlatformView both become IllegalStateException, so they are answered
                        // through result.error.
                        val factory = controller.registry.factories[viewType]
                            ?: throw IllegalStateException("Trying to create a platform view of unregistered type: $viewType")
                        val createArgs = if (byteBuffer != null) factory.createArgsCodec.decodeMessage(byteBuffer) else null
                        val platformView = factory.create(
                            controller.context, viewId, createArgs
                        )
                        val view: View = platformView.view
                            ?: throw IllegalStateException("PlatformView#getView() returned null, but an Android view reference was expected.")
                        view.layoutDirection = direction
                        // The view is registered under its id only after its layout direction is
                        // set, so a failed creation leaves no entry behind.
                        controller.platformViews.put(viewId, platformView)
                        result.success(null)
                        return
                    } catch (e: IllegalStateException) {
                        val stackTraceString = Log.getStackTraceString(e)
                        result.error(
                            "error", stackTraceString, null
                        )
                        return
                    }
                }

                "clearFocus" -> {
                    // Unlike "dispose" and "setDirection", this method receives the view id as a
                    // bare Int, not inside a map.
                    val viewId = arguments as Int
                    try {
                        host.platformViewsHandler!!.clearFocus(viewId)
                        result.success(null)
                        return
                    } catch (e: IllegalStateException) {
                        val stackTraceString = Log.getStackTraceString(e)
                        result.error(
                            "error", stackTraceString, null
                        )
                        return
                    }
                }

                "touch" -> {
                    // The 16 list entries are read by position. Entries 5 and 6 are passed on
                    // uncast, 9 and 10 arrive as Double and are narrowed to float, and 15 may be
                    // any Number and is widened to long.
                    val args = arguments as List<*>
                    val touchEvent = TouchEvent(
                        args[0] as Int,
                        args[1] as Number,
                        args[2] as Number,
                        args[3] as Int,
                        args[4] as Int,
                        args[5],
                        args[6],
                        args[7] as Int,
                        args[8] as Int,
                        (args[9] as Double).toFloat(),
                        (args[10] as Double).toFloat(),
                        args[11] as Int,
                        args[12] as Int,
                        args[13] as Int,
                        args[14] as Int,
                        (args[15] as Number).toLong()
                    )
                    try {
                        host.platformViewsHandler!!.onTouch(touchEvent)
                        result.success(null)
                        return
                    } catch (e: IllegalStateException) {
                        val stackTraceString = Log.getStackTraceString(e)
                        result.error(
                            "error", stackTraceString, null
                        )
                        return
                    }
                }

                "setDirection" -> {
                    val map = arguments as Map<*, *>
                    val viewId = map["id"] as Int
                    val direction = map["direction"] as Int
                    try {
                        host.platformViewsHandler!!.setDirection(viewId, direction)
                        result.success(null)
                        return
                    } catch (e: IllegalStateException) {
                        val stackTraceString = Log.getStackTraceString(e)
                        result.error(
                            "error", stackTraceString, null
                        )
                        return
                    }
                }

                "isSurfaceControlEnabled" -> {
                    // Reports false when the controller has no FlutterJNI, without raising an
                    // error.
                    val flutterJNI: FlutterJNI? = host.platformViewsHandler!!.controller.flutterJNI
                    if (flutterJNI != null) {
                        surfaceControlEnabled = flutterJNI.IsSurfaceControlEnabled()
                    }
                    result.success(surfaceControlEnabled)
                    return
                }

                "dispose" -> {
                    // The id is read before the try, so a missing or non-Int id throws rather than
                    // producing an "error" reply.
                    val viewId = (arguments as Map<*, *>)["id"] as Int
                    try {
                        host.platformViewsHandler!!.dispose(viewId)
                        result.success(null)
                        return
                    } catch (e: IllegalStateException) {
                        val stackTraceString =
                            Log.getStackTraceString(e)
                        result.error(
                            "error",
                            stackTraceString,
                            null
                        )
                        return
                    }
                }

                else -> {
                    // Any method name outside the six handled above is answered with
                    // notImplemented.
                    result.notImplemented()
                    return
                }
            }
        }
    }

    /**
     * Target must be an Activity. Only non-null arguments are written, so a key whose argument is
     * null keeps any value stored earlier in the same file.
     */
    fun saveImagePickerResult(
        list: ArrayList<String>?,
        errorCode: String?,
        errorMessage: String?
    ) {
        val editor: SharedPreferences.Editor =
            (target as Activity).getSharedPreferences("flutter_image_picker_shared_preference", Context.MODE_PRIVATE)
                .edit()
        if (list != null) {
            // Stored as a set, so order and duplicates are lost; for example, ["a", "a", "b"] is
            // saved as {a, b}.
            editor.putStringSet("flutter_image_picker_image_path", HashSet<String>(list))
        }
        if (errorCode != null) {
            editor.putString("flutter_image_picker_error_code", errorCode)
        }
        if (errorMessage != null) {
            editor.putString("flutter_image_picker_error_message", errorMessage)
        }
        editor.apply()
    }

    /**
     * Target must be a PendingTask. The exception, even a null one, is wrapped in a TaskException.
     */
    fun setException(e: Exception?) {
        val task = target as PendingTask
        val failure = TaskException(e)
        // The compare-and-set succeeds only while the task's state is still null, so the first
        // completion wins and later calls are ignored without completing the task again.
        if (TaskStateUpdater.helper.compareAndSet(task, null, failure)) {
            TaskStateUpdater.complete(task)
        }
    }

    /**
     * Target must be the ArrayDeque store. The method throws when any entry remains, reporting the
     * count and the scope at the head.
     */
    @Throws(IOException::class)
    fun verifyDataCompleted() {
        val stack = target as ArrayDeque<Any>
        if (!stack.isEmpty()) {
            val message = "data item not completed, stackSize: " + stack.size + " scope: " + this.peekScope()
            throw IOException(message)
        }
    }

    /**
     * Passes when the head scope equals expected, and also for any other mismatch except -1 and
     * -2. For example, with expected 5, a head of 7 returns quietly while a head of -1 throws. An
     * empty store reads as 0, so it throws for no expected value.
     */
    @Throws(IOException::class)
    fun expectScope(expected: Long) {
        var scope = peekScope()
        if (scope != expected) {
            if (scope != -1L) {
                if (scope != -2L) {
                    return
                }
                scope = -2L
            }
            val message = "expected non-string scope or scope $expected but found $scope"
            throw IOException(message)
        }
    }

    /**
     * Reads the head of the deque without removing it, giving 0 when the deque is empty. A head
     * entry that is not a Long fails the cast.
     */
    fun peekScope(): Long {
        val stack = target as ArrayDeque<Any>
        return if (stack.isEmpty()) 0L else (stack.peek() as Long)
    }

    /**
     * Client must be a BinderHolder whose service is a ServiceBinder, and target supplies the
     * ParcelableData to send.
     */
    override fun transactParcel(client: Any?, callback: Any?) {
        val resultCallback = callback as ResultCallback
        val proxy: BinderProxy = (client as BinderHolder).getService() as ServiceBinder
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        val data = target as ParcelableData
        val code = BinderConstants.code
        // The 1 written before the data is the marker that AIDL-generated stubs read as "a
        // non-null parcelable follows", and the data comes after the interface token.
        parcel.writeInt(1)
        data.writeToParcel(parcel, 0)
        try {
            // A one-way call passes no reply parcel. The parcel is recycled
            // even if transact throws, and in that case setResult is never reached.
            proxy.remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        // The callback is completed with null as soon as the transaction has been sent.
        resultCallback.setResult(null)
    }
}
