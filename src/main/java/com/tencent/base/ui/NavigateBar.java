package com.tencent.base.ui;

/**
 * The host activity's navigation bar, handed out through {@link HostCallbacks#getNavigateBar()}.
 */
public class NavigateBar {
}
