/*
 * Declares one callback that receives a permissions result of any type.
 */
package activityresult

interface FragmentLifecycleHandler {
    fun onPermissionsResult(result: Any)
}
