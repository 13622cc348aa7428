package androidx.appcompat.widget;

import menu.MenuCallback;

/** Stand-in for AppCompat's ActionMenuView: only its presenter. */
public class ActionMenuView {
    /** Stand-in for the action menu presenter, with its overflow popup. */
    public static class Presenter {
        public Popup overflowPopup;

        public void dismissPopups(MenuCallback callback) {
            if (overflowPopup != null) overflowPopup.showing = false;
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

    public Presenter presenter;
}
