package platformhost

import io.flutter.plugin.platform.n_2

/** Holds the platform views handler while the engine is attached. */
class PlatformViewHost(@JvmField var platformViewsHandler: n_2?)
