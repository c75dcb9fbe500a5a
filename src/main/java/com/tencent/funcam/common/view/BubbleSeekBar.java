/*
 * SeekBar whose thumb comes from the bubbleThumb attribute and which records every drawable passed
 * to setThumb, so getThumbDrawable returns the thumb most recently set through this class.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tencent.funcam.R;

public class BubbleSeekBar extends SeekBar {
    private Drawable thumbDrawable;

    public BubbleSeekBar(Context context) {
        this(context,null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        // Using seekBarStyle as the default gives the platform seek bar look when the layout names
        // no style.
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar,defStyleAttr,0);
        // The value is null when the attribute is absent and is passed on as is.
        thumbDrawable = ta.getDrawable(R.styleable.BubbleSeekBar_bubbleThumb);
        setThumb(thumbDrawable);
        // Recycle only after the drawable has been read, because the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Storing before delegating keeps thumbDrawable in step with the thumb the SeekBar draws.
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }
}
