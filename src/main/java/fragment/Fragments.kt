package fragment

import android.app.Activity
import android.app.Fragment
import android.view.Menu
import java.util.ArrayDeque

class PermissionRequest(@JvmField val fragmentId: String, @JvmField val requestCode: Int)

class FragmentStore {
    @JvmField
    val active = HashMap<String, Fragment>()

    fun findFragment(id: String): Fragment? = active[id]
}

/** The fragments of a host and the permission requests they are waiting on, oldest first. */
class FragmentManagerHost {
    @JvmField
    val permissionRequests = ArrayDeque<PermissionRequest>()

    @JvmField
    val fragmentStore = FragmentStore()
}

/** A host of an options menu. */
class MenuHost(private val activity: Activity, private val menu: Menu) {
    fun prepareMenu() {
        activity.onPrepareOptionsMenu(menu)
    }
}

class LifecycleCallback(@JvmField val host: MenuHost)
