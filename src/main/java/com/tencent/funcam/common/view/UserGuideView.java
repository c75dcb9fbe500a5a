/*
 * Builds a full-screen guide overlay in code: a coloured background holding one image and one text
 * button labelled from R.string.guide_done. The layout type given at construction decides how the
 * image and button are arranged. Setters change the image, animation, label and button background
 * afterwards. A tap on the button is passed to the OnGuideClickListener, the same interface
 * UserGuidePageView uses for its buttons.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.huquw.R;

public class UserGuideView extends RelativeLayout implements View.OnClickListener {

	private ImageView imageView;
	private TextView textView;
	private OnGuideClickListener listener;
    private Context context;
	/**
	 * A value of 1 places the button over the bottom of a centred image, and any other value
	 * stacks the image and button in a centred column. Only the first constructor can change it;
	 * the attribute-set constructors keep 1.
	 */
	private int layoutType = 1;
    private int topMarginRes = 0;

	/**
	 * The fields are assigned before setup because setup reads layoutType and topMarginRes. Java
	 * field initializers run right after super(context), so they do not overwrite these values.
	 */
	public UserGuideView(Context context, int layoutType, int topMarginRes) {
		super(context);
		this.layoutType = layoutType;
		this.topMarginRes = topMarginRes;
		setup(context);
	}

	public UserGuideView(Context context) {
		this(context, null);
	}

	public UserGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	private void setup(Context context) {

        this.context = context;
		setBackgroundColor(context.getResources().getColor(R.color.user_guide_bg));

		imageView = new ImageView(context);
		textView = new TextView(context);

		imageView.setId(R.id.image);
		textView.setId(R.id.text);
		textView.setText(R.string.guide_done);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		textView.setHeight(getResources().getDimensionPixelSize(R.dimen.user_guide_btn_height));
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.user_guide_btn_width));
		textView.setBackgroundResource(R.drawable.btn_know);
		textView.setOnClickListener(this);

		RelativeLayout.LayoutParams params;
		switch(layoutType)
		{
			case 1:
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				addView(imageView, params);

				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// ALIGN_BOTTOM with R.id.image ties the button's bottom edge to the image's bottom
				// edge, so the bottom margin lifts the button up inside the image area.
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
				params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.user_guide_btn_bottom_margin);

				addView(textView, params);

				break;
			default:

				LinearLayout column = new LinearLayout(context);
				column.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize(R.dimen.user_guide_btn_width),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                int topMarginDimen = R.dimen.user_guide_btn_top_margin;
                // A topMarginRes of 0 (the default) or below falls back to the standard top margin
                // dimension. Any positive value is used as a dimension resource id.
                if (topMarginRes > 0) {
                    topMarginDimen = topMarginRes;
                }
                linearParams.topMargin = context.getResources().getDimensionPixelSize(topMarginDimen);

				column.addView(imageView);
				column.addView(textView, linearParams);

				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				addView(column, params);

				break;

		}

	}

	public void setImageRes(int resId) {
		imageView.setImageResource(resId);
	}

	public void setImageAnim(int resId) {
		// The resource must be an animation-list, or this cast throws ClassCastException. The
		// Handler binds to the calling thread's Looper, so this must run on a thread that has one,
		// normally the main thread. The animation starts 300 ms later.
		final AnimationDrawable  ad = (AnimationDrawable ) context.getResources().getDrawable(resId);
		
		//为了实现动画
		imageView.setImageDrawable(ad);

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				ad.start();
			}
		}, 300);
	}

	public void setText(int textRes) {
		textView.setText(textRes);
	}

	public void setTextBackground(int backgroundRes) {
		textView.setBackgroundResource(backgroundRes);
	}

	public void setListener(OnGuideClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// Only the button registers this view as its click listener, so the R.id.text branch is
		// the one that gets taken.
		switch(v.getId()) {
		case R.id.text:
			if(listener != null) {
				listener.onGuideClick(v);
			}

			break;
		default:
			break;
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the image when the view leaves the window, dropping its reference to the drawable
        // or the running animation.
        imageView.setImageResource(0);
    }

    public interface OnGuideClickListener {
		void onGuideClick(View v);
	}

}
