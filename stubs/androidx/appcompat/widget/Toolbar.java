package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for AppCompat's Toolbar: its menu view and menu host. */
public class Toolbar {
    public static class MenuView {
        public ActionMenuView.Presenter presenter;
    }

    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> callbacks = new CopyOnWriteArrayList<>();
    }

    public final MenuView menuView = new MenuView();
    public final MenuHost menuHost = new MenuHost();
}
