/*
 * Image view that shows its image centered and unscaled and, when showNew is true, paints a badge
 * bitmap over the top-right corner after the normal image is drawn. The badge drawable and both of
 * its margins are read from resources on every draw.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.huquw.R;

/**
 * 动作指示器，可在右上角绘制“新”标识
 */

public class ActionIndicator extends ImageView {

    private boolean showNew;

    public ActionIndicator(Context context) {
        this(context, null);
    }

    public ActionIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CENTER keeps the image at its own size, so only the badge is placed against the view's
        // edges.
        setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNew) {
            Drawable newIcon = getContext().getResources().getDrawable(R.drawable.ic_indicator_5_new);
            // Only a BitmapDrawable badge is painted; any other drawable type leaves the view
            // showing just its normal image.
            if (newIcon instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) newIcon).getBitmap();
                int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.action_new_indicator_top_margin);
                int rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.action_new_indicator_right_margin);
                // The badge's right edge sits rightMargin in from the view's right edge. For
                // example, a 100 px wide view, a 20 px badge and an 8 px margin put its left edge
                // at x = 72, with its top at topMargin.
                canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth() - rightMargin, topMargin, null);
            }
        }
    }


}
