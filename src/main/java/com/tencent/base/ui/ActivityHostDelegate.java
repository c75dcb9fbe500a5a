/*
 * The host activity forwards its events into the dispatch methods here, and parts register
 * callbacks through the matching register and unregister pairs. Each dispatcher loops over a copy
 * of the list for that event kind, in registration order. Touch, key and navigate-up dispatch stop
 * at the first callback that returns true and report whether any did. Window focus, user
 * interaction and context-menu close reach every callback. invalidate turns a flag into a menu
 * rebuild on the activity, and the navigation bar is one object made with the delegate.
 */
package com.tencent.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks registered with a host activity and passes the activity's events on to
 * them. Registering the same callback twice keeps one entry.
 */
public class ActivityHostDelegate {

    /** Flag for {@link #invalidate(int)}: rebuild the options menu. */
    public static final int INVALIDATE_MENU = 1;

    private final AppCompatActivity activity;
    private final NavigateBar navigateBar = new NavigateBar();

    /**
     * One list per event kind, kept in registration order; that order decides which callback gets
     * first chance to consume an event.
     */
    private final List<WindowCallback> windowCallbacks = new ArrayList<>();
    private final List<TouchCallback> touchCallbacks = new ArrayList<>();
    private final List<KeyEvent.Callback> keyCallbacks = new ArrayList<>();
    private final List<NavigateCallback> navigateCallbacks = new ArrayList<>();
    private final List<MenuCallback> menuCallbacks = new ArrayList<>();
    private final List<UserInteractionCallback> userInteractionCallbacks = new ArrayList<>();

    public ActivityHostDelegate(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The callbacks belong to the parts that registered them and register again when they are
     * recreated, so nothing is taken from the saved state.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Looping over a copy lets a callback register or unregister callbacks from inside its own
        // call without a ConcurrentModificationException; a callback removed during the loop is
        // still called in this pass.
        for (WindowCallback callback : new ArrayList<>(windowCallbacks)) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    public void onUserInteraction() {
        for (UserInteractionCallback callback : new ArrayList<>(userInteractionCallbacks)) {
            callback.onUserInteraction();
        }
    }

    /**
     * The first callback that returns true consumes the event; later ones do not see it.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (TouchCallback callback : new ArrayList<>(touchCallbacks)) {
            if (callback.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Phase 0 is key down, 1 key up, 2 multiple, 3 long press. The first callback that returns
     * true consumes the event.
     */
    public boolean dispatchKey(int phase, int keyCode, KeyEvent event) {
        for (KeyEvent.Callback callback : new ArrayList<>(keyCallbacks)) {
            boolean handled;
            // Each callback gets the same phase. Phase 2 passes the event's repeat count as the
            // count. A phase outside 0 to 3 counts as unhandled for every callback, so the method
            // returns false.
            switch (phase) {
                case 0:
                    handled = callback.onKeyDown(keyCode, event);
                    break;
                case 1:
                    handled = callback.onKeyUp(keyCode, event);
                    break;
                case 2:
                    handled = callback.onKeyMultiple(keyCode, event.getRepeatCount(), event);
                    break;
                case 3:
                    handled = callback.onKeyLongPress(keyCode, event);
                    break;
                default:
                    handled = false;
                    break;
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a registered callback handled navigating up.
     */
    public boolean canNavigateUp() {
        for (NavigateCallback callback : new ArrayList<>(navigateCallbacks)) {
            if (callback.onNavigateUp()) {
                return true;
            }
        }
        return false;
    }

    public void onContextMenuClosed(Menu menu) {
        for (MenuCallback callback : new ArrayList<>(menuCallbacks)) {
            callback.onContextMenuClosed(menu);
        }
    }

    public void registerForWindowCallback(WindowCallback callback) {
        add(windowCallbacks, callback);
    }

    public void unregisterForWindowCallback(WindowCallback callback) {
        // remove drops the single entry that add kept; unregistering a callback that was never
        // registered changes nothing.
        windowCallbacks.remove(callback);
    }

    public void registerForTouchCallback(TouchCallback callback) {
        add(touchCallbacks, callback);
    }

    public void unregisterForTouchCallback(TouchCallback callback) {
        touchCallbacks.remove(callback);
    }

    public void registerForKeyEvent(KeyEvent.Callback callback) {
        add(keyCallbacks, callback);
    }

    public void unregisterForKeyEvent(KeyEvent.Callback callback) {
        keyCallbacks.remove(callback);
    }

    public void registerForNavigateEvent(NavigateCallback callback) {
        add(navigateCallbacks, callback);
    }

    public void unregisterForNavigateEvent(NavigateCallback callback) {
        navigateCallbacks.remove(callback);
    }

    public void registerForMenuCallback(MenuCallback callback) {
        add(menuCallbacks, callback);
    }

    public void unregisterForMenuCallback(MenuCallback callback) {
        menuCallbacks.remove(callback);
    }

    public void registerForUserInteractionCallback(UserInteractionCallback callback) {
        add(userInteractionCallbacks, callback);
    }

    public void unregisterForUserInteractionCallback(UserInteractionCallback callback) {
        userInteractionCallbacks.remove(callback);
    }

    public void invalidate(int flags) {
        // Only the INVALIDATE_MENU bit is tested: flags 3 rebuilds the menu because bit 1 is set,
        // while flags 0 or 2 does nothing.
        if ((flags & INVALIDATE_MENU) != 0) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * The same NavigateBar for the whole life of the delegate.
     */
    public NavigateBar getNavigateBar() {
        return navigateBar;
    }

    private static <T> void add(List<T> list, T callback) {
        // A null callback is ignored. contains compares with equals, so two distinct callbacks
        // that are equal keep one entry.
        if (callback != null && !list.contains(callback)) {
            list.add(callback);
        }
    }
}
