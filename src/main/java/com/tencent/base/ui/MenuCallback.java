package com.tencent.base.ui;

import android.view.Menu;

/**
 * Told when the host activity's context menu closes.
 */
public interface MenuCallback {
    void onContextMenuClosed(Menu menu);
}
