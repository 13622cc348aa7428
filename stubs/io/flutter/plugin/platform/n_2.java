package io.flutter.plugin.platform;

import android.view.MotionEvent;
import android.view.View;
import platformchannel.TouchEvent;
import platformview.PlatformView;

/**
 * Stand-in for the Flutter engine's platform views channel handler (obfuscated): acts on the views
 * its controller n holds, and throws IllegalStateException for an id it doesn't hold.
 */
public class n_2 {
    public final p n;

    public n_2(p n) {
        this.n = n;
    }

    private View view(int id) {
        PlatformView view = n.u.get(id);
        if (view == null) throw new IllegalStateException("No platform view for id " + id);
        return view.getView();
    }

    public void a(int id) {
        view(id).clearFocus();
    }

    public void i(int id, int direction) {
        view(id).setLayoutDirection(direction);
    }

    public void v(TouchEvent touch) {
        MotionEvent event = MotionEvent.obtain(touch.downTime.longValue(), touch.eventTime.longValue(), touch.action, 0f, 0f, touch.metaState);
        view(touch.viewId).dispatchTouchEvent(event);
        event.recycle();
    }

    public void o(int id) {
        view(id);
        n.u.remove(id);
    }
}
