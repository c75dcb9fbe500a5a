/*
 * A stroked text view that centres its text. Once it has a size, before each measure it cuts the
 * text down to the characters that fit on one line, and gives the outline view from StrokeTextView
 * the same text. The width limit is the value passed to setMaxWidth, or the current width when
 * none was set.
 */
package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Px;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GifTextView extends StrokeTextView {

    private int maxTextWidth;

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are 0 before the first layout, so no fitting happens then. An empty
        // result is not applied, so text whose first character alone is too wide stays as it is.
        if (getWidth() > 0 && getHeight() > 0) {
            CharSequence textToWidth = fitTextToWidth(this);
            if (!TextUtils.isEmpty(textToWidth)) {
                setText(textToWidth);
                if (outlineTextView != null) outlineTextView.setText(textToWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMaxWidth(@Px int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxTextWidth = maxWidth;
    }

    private CharSequence fitTextToWidth(TextView textView) {
        CharSequence text = textView.getText();
        if (text == null) return "";

        String textContent = text.toString();
        Paint textPaint = textView.getPaint();
        float textSpace = (maxTextWidth > 0 ? maxTextWidth : textView.getWidth())
                - textView.getPaddingLeft() - textView.getPaddingRight();
        StringBuilder sb = new StringBuilder();
        if (textPaint.measureText(textContent) <= textSpace) {
            sb.append(textContent);
        } else {
            // Characters are measured one at a time and their widths summed. With 100 px of space
            // and 30 px per character, three are kept (90 px) and the loop stops at the fourth
            // (120 px).
            float lineWidth = 0;
            for (int i = 0; i < textContent.length(); ++i) {
                char character = textContent.charAt(i);
                lineWidth += textPaint.measureText(String.valueOf(character));
                if (lineWidth <= textSpace) {
                    sb.append(character);
                } else {
                    break;
                }
            }
        }

        return sb;
    }

}
