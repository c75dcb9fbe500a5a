/*
 * Keeps a detached outline TextView in step with this one. The constructors build it from the same
 * attributes, measuring copies this view's text and gravity into it, layout gives it the same
 * bounds, and drawing paints it first. It is never added to a view tree, so it only changes
 * through these calls.
 */
package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.funcam.util.CollectionUtils;

/**
 * Text with an outline: a second TextView with the same text, drawn with a stroked paint behind
 * this one.
 */
public class StrokeTextView extends TextView {
    private static final float STROKE_WIDTH_DP = 2f;
    protected TextView outlineTextView;

    public StrokeTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Builds the outline view from the same attributes. Called at the end of each constructor.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        // Built from the same AttributeSet, so its size, font and text attributes match this
        // view's.
        outlineTextView = new TextView(context, attrs);
        Paint paint = outlineTextView.getPaint();
        paint.setStrokeWidth(CollectionUtils.toPixels(context, STROKE_WIDTH_DP));
        // A stroked paint draws only the glyph edges in black, while this view's own colour fills
        // the glyphs on top.
        paint.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(Color.BLACK);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence outlineText = outlineTextView.getText();
        // The text is copied only when it differs, so an unchanged text is not set again on every
        // measure pass.
        if (outlineText == null || !outlineText.equals(getText())) {
            outlineTextView.setText(getText());
        }
        outlineTextView.setGravity(getGravity());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured after this view with the same specs, so both views lay out the text the same
        // way.
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
