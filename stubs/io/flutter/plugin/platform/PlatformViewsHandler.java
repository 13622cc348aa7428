package io.flutter.plugin.platform;

import android.view.MotionEvent;
import android.view.View;
import platformchannel.TouchEvent;
import platformview.PlatformView;

/**
 * Stand-in for the Flutter engine's platform views channel handler: acts on the views its
 * controller holds, and throws IllegalStateException for an id it doesn't hold.
 */
public class PlatformViewsHandler {
    public final PlatformViewsController controller;

    public PlatformViewsHandler(PlatformViewsController controller) {
        this.controller = controller;
    }

    private View view(int id) {
        PlatformView view = controller.platformViews.get(id);
        if (view == null) throw new IllegalStateException("No platform view for id " + id);
        return view.getView();
    }

    public void clearFocus(int id) {
        view(id).clearFocus();
    }

    public void setDirection(int id, int direction) {
        view(id).setLayoutDirection(direction);
    }

    public void onTouch(TouchEvent touch) {
        MotionEvent event = MotionEvent.obtain(touch.downTime.longValue(), touch.eventTime.longValue(), touch.action, 0f, 0f, touch.metaState);
        view(touch.viewId).dispatchTouchEvent(event);
        event.recycle();
    }

    public void dispose(int id) {
        view(id);
        controller.platformViews.remove(id);
    }
}
