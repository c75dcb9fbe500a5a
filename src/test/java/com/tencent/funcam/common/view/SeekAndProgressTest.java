/*
 * Robolectric tests for seek bars and progress views, drawn with native graphics so pixel colours
 * can be read back. render and touch are package-level statics that the other view tests in this
 * package also call. Each test drives a view through touches or setters and renders it. It then
 * checks the selected position, listener calls, thumb bounds or individual pixel colours.
 */
package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.funcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekAndProgressTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the view to exactly w by h. Layout is needed so that drawables get their
     * bounds before draw. The new bitmap starts fully transparent, so a pixel value of 0 means
     * nothing was drawn there.
     */
    static Bitmap render(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each call obtains a fresh event with time 0, and the event is never recycled.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void segmentSeekBarSnapsTouchToNearestSegment() {
        SegmentSeekBar bar = new SegmentSeekBar(context);
        List<SegmentSeekBar.Segment> segments = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            segments.add(new SegmentSeekBar.Segment());
        }
        // Five default segments with a default style.
        bar.setSegments(segments, new SegmentSeekBar.SegmentStyle());
        // Handing the same list in again keeps it.
        bar.setSegments(segments, new SegmentSeekBar.SegmentStyle());
        final List<Integer> picked = new ArrayList<>();
        bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
            }
        });
        render(bar, 300, 40);
        // Segment centres fall 70 px apart: index 2 at x 150 and index 4 at x 290. So x 170 is 20
        // px from index 2 but 50 px from index 3, and snaps to 2.
        touch(bar, MotionEvent.ACTION_DOWN, 170, 20);
        touch(bar, MotionEvent.ACTION_UP, 170, 20);
        Bitmap bitmap = render(bar, 300, 40);
        assertEquals(2, bar.getSelectedPosition());
        // The black thumb sits on segment 2 (x 150), over the grey track.
        assertEquals(0xff000000, bitmap.getPixel(150, 20));
        assertEquals(0xffcccccc, bitmap.getPixel(115, 20));

        bar.setSelection(4);
        render(bar, 300, 40);
        assertEquals(290, bar.getThumb().getBounds().centerX());
        // The list ends with the tap's 2, and setSelection(4) added no entry, so setting the
        // selection in code does not report a click.
        assertEquals("[0, 2]", picked.toString());
        // A new list leaves the caller's earlier one as it was.
        bar.setSegments(new ArrayList<>(), new SegmentSeekBar.SegmentStyle());
        // Handing in a new empty list did not clear the caller's five-element list.
        assertEquals(5, segments.size());
    }

    @Test
    public void bubbleSeekBarTakesThumbFromAttributeAndKeepsTrack() {
        // The attribute is given as a resource reference string and resolved when the view is
        // built.
        BubbleSeekBar bar = new BubbleSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bubbleThumb, "@drawable/ic_indicator_4_point").build());
        assertSame(bar.getThumb(), bar.getThumbDrawable());
        // The shadow records which resource id the drawable was inflated from; that id lives in a
        // different R class.
        assertEquals(com.tencent.huquw.R.drawable.ic_indicator_4_point,
                shadowOf(bar.getThumbDrawable()).getCreatedFromResId());
        assertNotNull(bar.getProgressDrawable());
    }

    @Test
    public void verticalSeekBarGrowsUpwardsAndReportsTracking() {
        VerticalSeekBar bar = new VerticalSeekBar(context);
        final List<String> events = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarTrackingListener() {
            @Override
            public void onStartTracking(VerticalSeekBar sb) {
                events.add("start " + sb.getProgress());
            }

            @Override
            public void onStopTracking(VerticalSeekBar sb) {
                events.add("stop " + sb.getProgress());
            }
        });
        // The bar is rendered 40 px wide and 200 px tall, so it runs vertically.
        render(bar, 40, 200);
        touch(bar, MotionEvent.ACTION_DOWN, 20, 150);
        touch(bar, MotionEvent.ACTION_UP, 20, 50);
        // Start reports progress 0, taken before the down position is applied. The up at y 50 sits
        // 150 px above the bottom of the 200 px height, three quarters of the way up, so stop
        // reports 75.
        assertEquals("[start 0, stop 75]", events.toString());
        // In the rotated frame the thumb runs along the 200 px height.
        assertTrue(bar.getThumb().getBounds().centerX() > 100);
    }

    @Test
    public void roundProgressImageViewDrawsProgressOverBackground() {
        // Progress red, background blue, visible.
        RoundProgressImageView view = new RoundProgressImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rpHidden, "false")
                .addAttribute(R.attr.rpProgressColor, "#ff0000")
                .addAttribute(R.attr.rpBackgroundColor, "#0000ff").build());
        view.setProgress(25);
        Bitmap bitmap = render(view, 100, 100);
        // At 25 the progress colour covers the top-right quadrant, and the background fills the
        // bottom-left.
        assertEquals(0xffff0000, bitmap.getPixel(70, 30));
        assertEquals(0xff0000ff, bitmap.getPixel(30, 70));

        view.setProgress(0);
        // At progress 0 the bottom-left pixel is transparent, so at zero nothing is drawn there.
        assertEquals(0, render(view, 100, 100).getPixel(30, 70));
    }

    @Test
    public void circleProgressBarShadesTheRemainingPart() {
        CircleProgressBar bar = new CircleProgressBar(context);
        bar.setProgress(25);
        Bitmap bitmap = render(bar, 100, 100);
        // The completed top-right quarter stays untouched. The remaining part at (30, 70) has
        // alpha 0x80; the unsigned shift extracts the alpha byte without sign extension.
        assertEquals(0, bitmap.getPixel(70, 30));
        assertEquals(0x80, bitmap.getPixel(30, 70) >>> 24);
    }
}
