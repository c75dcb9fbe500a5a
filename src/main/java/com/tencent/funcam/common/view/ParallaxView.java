/*
 * A RelativeLayout that, after every layout pass, hands itself to an optional listener set through
 * setTransformPageListener, so a caller can adjust the already positioned children; with no
 * listener it lays out like a plain RelativeLayout.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ParallaxView extends RelativeLayout {

    private TransformPageListener listener;

    public ParallaxView(Context context) {
        super(context);
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so the listener sees the children in their final positions; a
        // null listener skips the call.
        if (listener != null) {
            listener.transformPage(ParallaxView.this);
        }
    }

    public void setTransformPageListener(TransformPageListener listener) {
        this.listener = listener;
    }

    public static interface TransformPageListener {
        public void transformPage(ViewGroup parent);
    }
}
