/*
 * A relative layout whose background is an arrow drawable. Each constructor passes its context to
 * setup, which stores the context, records the resource ids of a next arrow and a previous arrow,
 * and shows the next arrow.
 */
package com.tencent.funcam.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.huquw.R;

public class ArrowGuider extends RelativeLayout {


    private static final String TAG = ArrowGuider.class.getSimpleName();

    private Context context;

    private int nextResId;

    private int previousResId;

    int position = 0;

    private final int guideCount = 3;

    public ArrowGuider(Context context) {
        super(context);
        setup(context);
    }

    public ArrowGuider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ArrowGuider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * This is public, so it can be called again later, and each call resets the background to the
     * next arrow.
     */
    public void setup(final Context context) {
        this.context = context;
        nextResId = R.drawable.ic_arrow_guider_next;
        previousResId = R.drawable.ic_arrow_guider_previous;
        setBackgroundResource(nextResId);
    }


}
