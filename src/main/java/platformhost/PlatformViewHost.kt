package platformhost

import io.flutter.plugin.platform.PlatformViewsHandler

/** Holds the platform views handler while the engine is attached. */
class PlatformViewHost(@JvmField var platformViewsHandler: PlatformViewsHandler?)
