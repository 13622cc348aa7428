package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for AppCompat's Toolbar (obfuscated): its menu view m_3 and menu host S. */
public class Toolbar {
    public static class MenuView {
        public ActionMenuView.Presenter E;
    }

    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> o = new CopyOnWriteArrayList<>();
    }

    public final MenuView m_3 = new MenuView();
    public final MenuHost S = new MenuHost();
}
