/*
 * TextView that marks itself clickable after the style is applied, so it takes taps and calls its
 * click listener whatever the XML or style says about clickability.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可点击的文字按钮
 */

public class ActionTextButton extends TextView {

    public ActionTextButton(Context context) {
        this(context, null);
    }

    public ActionTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
