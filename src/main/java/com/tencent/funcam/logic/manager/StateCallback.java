package com.tencent.funcam.logic.manager;

/**
 * Told when the indicator state of a flag changes.
 */
public interface StateCallback {
    void onStateChanged(String flagId, int state);
}
