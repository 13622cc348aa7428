package androidx.appcompat.widget;

import menu.MenuCallback;

/** Stand-in for AppCompat's ActionMenuView (obfuscated): only its presenter F. */
public class ActionMenuView {
    /** Stand-in for the action menu presenter, with its overflow popup D. */
    public static class Presenter {
        public Popup D;

        public void dismissPopups(MenuCallback callback) {
            if (D != null) D.showing = false;
            callback.onCloseMenu(true);
        }
    }

    /** Stand-in for the overflow popup. */
    public static class Popup {
        public boolean showing;

        public boolean isShowing() {
            return showing;
        }
    }

    public Presenter F;
}
