package com.tencent.base.ui;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus for UI events.
 */
public class UiEventBus {
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
