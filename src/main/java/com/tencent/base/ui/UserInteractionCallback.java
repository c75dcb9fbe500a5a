package com.tencent.base.ui;

/**
 * Told of every user interaction with the host activity.
 */
public interface UserInteractionCallback {
    void onUserInteraction();
}
