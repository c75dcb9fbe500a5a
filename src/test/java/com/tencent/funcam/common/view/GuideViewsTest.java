/*
 * Tests the guide views: a guide button's click, a multi-page banner built from layouts, resource
 * mappings and overlays, paging by button and by swipe, the art the guiders show, and a parallax
 * view's layout callback. The click listener logs each clicked view's id in clicks. setUp
 * initialises AppContext and starts a fresh activity for each test.
 */
package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.funcam.common.widget.ArrowGuider;
import com.tencent.funcam.common.widget.main.CameraGuider;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.GuideBannerConfig;
import com.tencent.huquw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideViewsTest {
    private Activity activity;
    private final List<Integer> clicks = new ArrayList<>();
    private final UserGuideView.OnGuideClickListener listener = v -> clicks.add(v.getId());

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guideViewButtonReportsClick() {
        UserGuideView view = new UserGuideView(activity, 2, 0);
        view.setListener(listener);
        view.setImageRes(R.drawable.ic_arrow_guider_next);
        view.findViewById(R.id.text).performClick();
        assertEquals(Arrays.asList(R.id.text), clicks);
    }

    @Test
    public void guidePagesPageForwardAndConfirmOnTheLast() {
        GuideBannerConfig.Banner banner = new GuideBannerConfig.Banner();
        // Both pages use the same layout; only the first gets a resource mapping, and the null
        // entry leaves the second page as inflated.
        banner.layouts = new int[]{R.layout.guide_page_item, R.layout.guide_page_item};
        SparseIntArray mapping = new SparseIntArray();
        mapping.put(R.id.image, R.drawable.img_guide_page);
        mapping.put(R.id.image_desc, R.string.guide_done);
        banner.resourceMappings = Arrays.asList(mapping, null);
        // Both pages share one overlay set holding a single image spec, so each page is expected
        // to gain one extra child.
        HashSet<UserGuidePageView.ImageSpec> overlay = new HashSet<>(Arrays.asList(
                new UserGuidePageView.ImageSpec(0, 0, 20, 20, R.drawable.img_guide_page)));
        banner.overlaySpecs = Arrays.asList(overlay, overlay);
        UserGuidePageView view = new UserGuidePageView(activity, banner);
        view.setListener(listener);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) view.findViewById(R.id.banner_pager);
        View first = pager.getChildAt(0);
        // Each page's layout_content holds its seven views and the one overlay.
        assertEquals(8, ((ViewGroup) first).getChildCount());
        assertEquals(8, ((ViewGroup) pager.getChildAt(1)).getChildCount());
        // The first page shows skip and hides the confirm button.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_skip_guide).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.banner_confirm_right_btn).getVisibility());
        assertEquals(R.drawable.ic_indicator_2_1, shadowOf(((ImageView) first.findViewById(R.id.banner_indicator))
                .getDrawable()).getCreatedFromResId());
        // The mapped image is expected to be set as a rounded bitmap drawable from the drawee
        // library in the view's background.
        assertTrue(first.findViewById(R.id.image).getBackground()
                instanceof com.facebook.drawee.drawable.RoundedBitmapDrawable);

        // Next moves the pager to page 1 once its scroll runs during the idled second.
        first.findViewById(R.id.banner_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        View last = pager.getChildAt(1);
        // Confirm on the last page and skip on the first both reach the listener, logged in click
        // order.
        last.findViewById(R.id.banner_confirm_right_btn).performClick();
        first.findViewById(R.id.btn_skip_guide).performClick();
        assertEquals(Arrays.asList(R.id.banner_confirm_right_btn, R.id.btn_skip_guide), clicks);
    }

    @Test
    public void guidePagerSwipesToNextPage() {
        GuideBannerConfig.Banner banner = new GuideBannerConfig.Banner();
        banner.layouts = new int[]{R.layout.guide_page_item, R.layout.guide_page_item, R.layout.guide_page_item};
        UserGuidePageView view = new UserGuidePageView(activity, banner);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPagerFixed pager = (ViewPagerFixed) view.findViewById(R.id.banner_pager);
        // A leftward swipe from x 300 to 20 over 80 ms: the first event is down, the middle three
        // are moves and the last is up, and the 280 px drag is expected to turn to page 1.
        int[] xs = {300, 250, 150, 60, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, xs[i], 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void guidersShowTheirArt() {
        ArrowGuider arrow = new ArrowGuider(activity);
        assertEquals(R.drawable.ic_arrow_guider_next, shadowOf(arrow.getBackground()).getCreatedFromResId());
        CameraGuider guider = new CameraGuider(activity);
        // The heart image starts INVISIBLE.
        assertEquals(View.INVISIBLE, guider.findViewById(R.id.img_heart).getVisibility());
    }

    @Test
    public void parallaxViewHandsEachLayoutToItsListener() {
        ParallaxView view = new ParallaxView(activity);
        final List<ViewGroup> laidOut = new ArrayList<>();
        // Each layout is expected to hand the view itself to the listener exactly once.
        view.setTransformPageListener(laidOut::add);
        // A spec of 0 encodes UNSPECIFIED with size 0 in both dimensions.
        view.measure(0, 0);
        view.layout(0, 0, 10, 10);
        assertEquals(Arrays.asList(view), laidOut);
    }
}
