/*
 * Shows a swipeable guide banner: a ViewPager with one page per entry in the layouts array of a
 * GuideBannerConfig.Banner. The inner GuidePageAdapter inflates each page when the pager asks for
 * it and hides its description text when FeatureUtils says to. It then hands the page to
 * setupPageView, which wires the buttons and the page indicator. After that it fills the views
 * named in the per-page resource mappings and adds overlay images placed by ImageSpec entries.
 * Drawables go through setDrawableOrAnimation, which starts animations after a short delay and
 * otherwise decodes still images at reduced size with rounded corners. Clicks on every button
 * except "next" go to one OnGuideClickListener set with setListener.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.BitmapUtils;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.FeatureUtils;
import com.tencent.funcam.util.GuideBannerConfig;
import com.tencent.huquw.R;

import java.util.HashSet;
import java.util.Iterator;

public class UserGuidePageView extends FrameLayout implements ViewPager.OnPageChangeListener{

    private ViewPager pager;
    /**
     * Receives clicks from the centre confirm, right confirm and skip buttons of every page. Each
     * click handler reads this field when the click happens, so a listener set after the pages
     * exist still applies. While the field is null those clicks do nothing.
     */
    private UserGuideView.OnGuideClickListener clickListener;
    private GuidePageAdapter adapter;
    /**
     * Indicator images by page position for banners of two, three or four pages. setupPageView
     * uses the array that matches the page count, so a banner with any other count above one keeps
     * the indicator image its layout defines.
     */
    private int[] indicatorsTwoPages = new int[]{R.drawable.ic_indicator_2_1, R.drawable.ic_indicator_2_2};
    private int[] indicatorsThreePages = new int[]{R.drawable.ic_indicator_3_1, R.drawable.ic_indicator_3_2, R.drawable.ic_indicator_3_3};
    private int[] indicatorsFourPages = new int[]{R.drawable.ic_indicator_4_1, R.drawable.ic_indicator_4_2, R.drawable.ic_indicator_4_3, R.drawable.ic_indicator_4_4};

    /**
     * The adapter field is assigned before setAdapter because building a page calls setupPageView,
     * which reads adapter.getCount().
     */
    public UserGuidePageView(Context context, GuideBannerConfig.Banner config) {
        super(context, null, 0);

        LayoutInflater.from(context).inflate(R.layout.guide_page_banner, this);

        pager = (ViewPager)this.findViewById(R.id.banner_pager);
        adapter = new GuidePageAdapter(config, getContext());
        pager.setAdapter(adapter);
    }

    /**
     * Sets up the shared controls of one inflated page. Every page layout must contain all five
     * ids looked up here, since each result is used without a null check. Visibility is set in two
     * passes: first by whether the banner has several pages, then the final block overrides the
     * right confirm, skip and next buttons by page position.
     */
    public void setupPageView(View child, GuideBannerConfig.Banner config, int position) {

        TextView confirmCenterBtn = (TextView) child.findViewById(R.id.banner_confirm_center_btn);
        confirmCenterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){
                    clickListener.onGuideClick(v);
                }
            }
        });
        // The centre confirm button appears only on a single-page banner, and the final block
        // leaves it alone.
        confirmCenterBtn.setVisibility(config.layouts.length == 1 ? View.VISIBLE : View.GONE);

        TextView confirmBtn = (TextView) child.findViewById(R.id.banner_confirm_right_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){
                    clickListener.onGuideClick(v);
                }
            }
        });
        confirmBtn.setVisibility(View.GONE);

        TextView skipBtn = (TextView) child.findViewById(R.id.btn_skip_guide);
        skipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){
                    clickListener.onGuideClick(v);
                }
            }
        });
        skipBtn.setVisibility(config.layouts.length > 1 ? View.VISIBLE : View.GONE);

        TextView nextBtn = (TextView) child.findViewById(R.id.banner_next_btn);
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scrolls smoothly to the next page. The button is hidden on the last page, so the
                // index stays in range.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        nextBtn.setVisibility(config.layouts.length > 1 ? View.VISIBLE : View.GONE);

        final ImageView indicator = (ImageView)child.findViewById(R.id.banner_indicator);
        // Example: on a three-page banner, position 1 gets ic_indicator_3_2. The position checks
        // keep the array index in bounds.
        if (adapter.getCount() == 2) {
            if (position < 2) {
                indicator.setImageResource(indicatorsTwoPages[position]);
            }
        }else if (adapter.getCount() == 3) {
            if (position < 3) {
                indicator.setImageResource(indicatorsThreePages[position]);
            }
        }else if (adapter.getCount() == 4) {
            if (position < 4) {
                indicator.setImageResource(indicatorsFourPages[position]);
            }
        }
        indicator.setVisibility(config.layouts.length > 1 ? View.VISIBLE : View.GONE);

        // Example with three pages: positions 0 and 1 show skip and next, while position 2 shows
        // only the right confirm button. A single page hides all three and relies on the centre
        // button instead.
        if(adapter.getCount() == 1) {
            confirmBtn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.GONE);
        }
        else if(position == adapter.getCount() - 1){
            confirmBtn.setVisibility(View.VISIBLE);
            skipBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.GONE);
        }
        else {
            confirmBtn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(UserGuideView.OnGuideClickListener listener) {

        clickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(adapter.getCount() <= 1)
            return;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A non-static inner class, so it can call the outer view's setupPageView. The page count is
     * always the length of config.layouts.
     */
    public class GuidePageAdapter extends PagerAdapter {
        private GuideBannerConfig.Banner config;
        private Context context;
        public GuidePageAdapter(GuideBannerConfig.Banner config,
                                Context context) {

            this.config = config;
            this.context = context;
        }

        @Override
        public int getCount() {
            return config.layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so comparing identity is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the page root takes the WRAP_CONTENT FrameLayout
            // params added below rather than the layout params in its XML.
            View child = LayoutInflater.from(context).inflate(config.layouts[position], null);

            if (!FeatureUtils.isDescriptionVisible()) {
                View textDesc = child.findViewById(R.id.image_desc);
                if (textDesc != null) {
                    textDesc.setVisibility(View.GONE);
                }
            }

            setupPageView(child, config, position);

            // resourceMappings holds one SparseIntArray per page, keyed by view id, with a
            // resource id as the value. Pages past the end of the list, or with a null entry, keep
            // their layout's own content.
            if (config.resourceMappings != null && config.resourceMappings.size() > 0 &&
                    position > -1 && position < config.resourceMappings.size()) {
                SparseIntArray mappings = config.resourceMappings.get(position);
                if (mappings != null) {
                    for (int i = 0; i < mappings.size(); i++) {
                        View view = child.findViewById(mappings.keyAt(i));
                        if (view != null) {
                            //解图片大小限制 防止OOM
                            if (view instanceof ImageView) {
                                // An ImageView found this way is decoded at reduced size with
                                // rounded corners unless the resource is an AnimationDrawable. For
                                // a TextView, the value is used as a string resource id.
                                setDrawableOrAnimation((ImageView) view, mappings.valueAt(i), true);
                            } else if (view instanceof TextView) {
                                ((TextView) view).setText(mappings.valueAt(i));
                            }
                        }
                    }
                }
            }

            // overlaySpecs is indexed by page position as well, whether or not the page has mappings.
            if (config.overlaySpecs != null) {
                // Each page that has overlays needs a RelativeLayout with id layout_content. Each
                // ImageSpec becomes a new ImageView, sized and offset in pixels from that layout's
                // top-left corner and drawn at full resolution.
                HashSet<ImageSpec> overlaySpecs = config.overlaySpecs.get(position);
                if (overlaySpecs != null) {
                    Iterator<ImageSpec> it = overlaySpecs.iterator();
                    RelativeLayout content = (RelativeLayout) child.findViewById(R.id.layout_content);
                    while (it.hasNext()) {
                        ImageSpec spec = it.next();
                        ImageView imageView = new ImageView(context);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spec.width, spec.height);
                        params.leftMargin = spec.leftMargin;
                        params.topMargin = spec.topMargin;
                        imageView.setLayoutParams(params);

                        setDrawableOrAnimation(imageView, spec.imageRes, false);
                        content.addView(imageView);
                    }
                }
            }
            if (child != null) {
                // addView throws IllegalStateException for a view that already has a parent, so
                // any existing parent is detached first.
                if (child.getParent() != null && child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                container.addView(child, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container != null) {
                container.removeView((View)object);
            }
        }
    }

    /**
     * Placement of one overlay image. Margins and size are in pixels, as
     * RelativeLayout.LayoutParams takes them, and imageRes is a drawable resource id.
     */
    public static class ImageSpec {

        public int leftMargin;
        public int topMargin;
        public int width;
        public int height;
        public int imageRes;

        public ImageSpec(int leftMargin, int topMargin, int width, int height, int imageRes) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.width = width;
            this.height = height;
            this.imageRes = imageRes;
        }
    }

    /**
     * Loads srcId through the application context's resources. An AnimationDrawable is set as the
     * image and started 300 ms later on the main thread. Otherwise, when isLimited is true the
     * drawable already loaded goes unused: setRoundedImage decodes the resource again at reduced
     * size and sets it as the view's background, not its image.
     */
    private static void setDrawableOrAnimation(final ImageView imageView, int srcId, boolean isLimited) {
        Resources res = AppContext.getContext().getResources();
        final Drawable drawable = res.getDrawable(srcId);
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable ad = (AnimationDrawable) drawable;
            imageView.setImageDrawable(ad);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    ad.start();
                }
            }, 300);
        } else {
            if (isLimited) {
                setRoundedImage(imageView, srcId);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Decodes srcId with BitmapUtils.decodeSampledBitmap, requesting 300 dp by 255 dp converted to
     * pixels. It wraps the result in a Fresco RoundedBitmapDrawable with a 7 dp corner radius and
     * sets that as the background. Any Throwable, including OutOfMemoryError, is caught and
     * printed, and the view's background stays unchanged.
     */
    public static void setRoundedImage(ImageView imageView, int srcId) {
        Resources res = AppContext.getContext().getResources();
        try {
            final com.facebook.drawee.drawable.RoundedBitmapDrawable rounded = com.facebook.drawee.drawable.RoundedBitmapDrawable.fromBitmapDrawable(res, new BitmapDrawable(
                    BitmapUtils.decodeSampledBitmap(res, srcId,
                            CollectionUtils.toPixels(AppContext.getContext(), 300f),
                            CollectionUtils.toPixels(AppContext.getContext(), 255f))));
            rounded.setRadius(CollectionUtils.toPixels(AppContext.getContext(), 7f));
            imageView.setBackgroundDrawable(rounded);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
