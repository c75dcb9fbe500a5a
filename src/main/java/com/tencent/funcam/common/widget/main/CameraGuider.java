/*
 * Inflates a layout holding a heart image and adds it centered in this RelativeLayout, with the
 * heart hidden at first. All three constructors run the same initView setup. Two cubic Bezier
 * timing curves are built for the heart during setup.
 */
package com.tencent.funcam.common.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.funcam.util.animation.CubicBezier;
import com.tencent.huquw.R;

public class CameraGuider extends RelativeLayout {
    private ImageView heartImage;
    private boolean animating = false;
    private float scale = 1.0F;
    private boolean paused = false;
    LayoutInflater inflater;
    CubicBezier heartInCurve;
    CubicBezier heartOutCurve;

    public CameraGuider(Context context) {
        super(context);
        initView(context);
    }

    public CameraGuider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraGuider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the inflated root gets no layout params from its XML, so the
        // WRAP_CONTENT, centered params built below decide its size and placement.
        View root = inflater.inflate(R.layout.layout_camera_guider, null);
        heartImage = (ImageView) root.findViewById(R.id.img_heart);
        heartInCurve = new CubicBezier(0.52F, 0.11F, 0.45F, 0.92F);
        heartOutCurve = new CubicBezier(0.07F, 0.29F, 0.43F, 0.9F);
        // The heart stays invisible after setup, and nothing in this class makes it visible again.
        heartImage.setVisibility(View.INVISIBLE);
        LayoutParams rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(root, rl);
    }
}
