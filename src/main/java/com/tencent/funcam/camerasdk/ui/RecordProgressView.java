/*
 * Horizontal progress bar made of two stretched images stacked in a RelativeLayout: a background
 * that fills the view and a foreground whose width setProgress sets. The foreground width is
 * computed from the screen width read once at construction, not from the view's own width.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.huquw.R;

public class RecordProgressView extends RelativeLayout {
    private static final String TAG = RecordProgressView.class.getSimpleName();
    private Context context;
    private int screenWidth;
    private ImageView progressForeground;
    private ImageView progressBackground;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordProgressView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        progressBackground = new ImageView(this.context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBackground.setLayoutParams(lp);
        progressBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        progressBackground.setImageResource(R.drawable.camera_progress_bg);
        addView(progressBackground);

        progressForeground = new ImageView(this.context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Starts at zero width, so no progress shows until setProgress is called. Because it is
        // added second, it draws above the background.
        lp.width = 0;
        progressForeground.setLayoutParams(lp);
        progressForeground.setScaleType(ImageView.ScaleType.FIT_XY);
        progressForeground.setImageResource(R.drawable.camera_progress_fg);
        addView(progressForeground);
    }

    /** Fills that share (0 to 1) of the screen width with the foreground. */
    public void setProgress(float progress) {
        LayoutParams lp = (LayoutParams) progressForeground.getLayoutParams();
        // Progress is clamped first: on a 1080-pixel screen, 0.5 gives 540 pixels, 1.7 gives 1080
        // and -0.2 gives 0.
        lp.width = (int) (screenWidth * Math.max(0, Math.min(1, progress)));
        progressForeground.setLayoutParams(lp);
    }
}
