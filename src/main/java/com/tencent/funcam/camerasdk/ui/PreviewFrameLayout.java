/*
 * RelativeLayout that makes its children measure against exactly the size its parent offers, and
 * reports that size to an optional listener. The listener is called from both onMeasure and
 * onSizeChanged, so it can hear the same size several times in one layout pass and must tolerate
 * repeats.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

    public interface SizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private static final String TAG = PreviewFrameLayout.class.getSimpleName();

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SizeChangedListener sizeChangedListener;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The spec mode is dropped: a parent offering at most 800 pixels makes this layout exactly
        // 800 wide.
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(width, height);
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

}
