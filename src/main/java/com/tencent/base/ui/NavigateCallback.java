package com.tencent.base.ui;

/**
 * Asked when the user navigates up; returning true means the callback handled it.
 */
public interface NavigateCallback {
    boolean onNavigateUp();
}
