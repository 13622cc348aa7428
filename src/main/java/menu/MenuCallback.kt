package menu

/** Told when menus close; supplied by the caller. */
fun interface MenuCallback {
    fun onCloseMenu(allMenusAreClosing: Boolean)
}
