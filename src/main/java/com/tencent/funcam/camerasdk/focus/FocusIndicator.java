package com.tencent.funcam.camerasdk.focus;

/**
 * A view that shows the state of focusing or face detection.
 */
public interface FocusIndicator {
    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();
}
