package com.tencent.base.ui;

import android.view.KeyEvent;

/**
 * What a fragment host offers to the parts it hosts: registration for the activity's window,
 * touch, key, navigate-up, menu and user-interaction events, and its navigation bar.
 */
public interface HostCallbacks {

    void registerForWindowCallback(WindowCallback callback);

    void unregisterForWindowCallback(WindowCallback callback);

    void registerForTouchCallback(TouchCallback callback);

    void unregisterForTouchCallback(TouchCallback callback);

    void registerForKeyEvent(KeyEvent.Callback callback);

    void unregisterForKeyEvent(KeyEvent.Callback callback);

    void registerForNavigateEvent(NavigateCallback callback);

    void unregisterForNavigateEvent(NavigateCallback callback);

    void registerForMenuCallback(MenuCallback callback);

    void unregisterForMenuCallback(MenuCallback callback);

    void registerForUserInteractionCallback(UserInteractionCallback callback);

    void unregisterForUserInteractionCallback(UserInteractionCallback callback);

    NavigateBar getNavigateBar();
}
