/*
 * Robolectric tests for three custom views: ActionTextButton, CanInterceptLinearLayout and
 * ExpandableHeightGridView. Each test builds a view against a live Activity. It then lays the view
 * out, either by attaching it or through SeekAndProgressTest.render or measure. Finally it sends
 * synthetic MotionEvents and checks whether the view consumed them, which click listeners fired,
 * or what height it measured.
 */
package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutViewsTest {
    private Activity activity;
    /**
     * Records the names of fired click listeners in order. JUnit builds a new test instance per
     * method, so the list starts empty in each test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so later setContentView
        // calls attach views to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sends a down and then an up at the same point, 50 ms apart, which counts as a click. Idling
     * the main looper is needed because the click callback runs from a posted message; without it
     * the listener would not have fired yet when the test checks.
     */
    private void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionTextButtonTakesTapsWithoutListener() {
        ActionTextButton button = new ActionTextButton(activity);
        SeekAndProgressTest.render(button, 50, 20);
        // No listener is set, yet the button returns true for the down, so it consumes touches by
        // default.
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void canInterceptLayoutKeepsTapsFromChildrenWhenAsked() {
        CanInterceptLinearLayout layout = new CanInterceptLinearLayout(activity);
        Button child = new Button(activity);
        child.setOnClickListener(v -> clicks.add("child"));
        layout.addView(child, new ViewGroup.LayoutParams(100, 100));
        activity.setContentView(layout);
        // The layout pass gives the child its 100x100 bounds at the origin; before it the child
        // has zero size and the tap at (50, 50) would miss it.
        shadowOf(Looper.getMainLooper()).idle();
        tap(layout, 50, 50);
        layout.setAlwaysIntercept(true);
        // With intercept forced on, this second tap never reaches the child, so the list still
        // holds one entry.
        tap(layout, 50, 50);
        assertEquals(List.of("child"), clicks);
    }

    @Test
    public void expandedGridMeasuresAllRowsAndCanPassTouches() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity);
        grid.setNumColumns(2);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) items.add("item " + i);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        grid.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Twenty items in two columns make ten rows. The AT_MOST 100 spec would normally cap the
        // height, but the expanded grid measures every row and ends up taller than 300.
        grid.setExpanded(true);
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredHeight() > 300);
        // The measured height is also written back into the layout params.
        assertEquals(grid.getMeasuredHeight(), grid.getLayoutParams().height);

        grid.setIgnoreClickEvent(true);
        // With clicks ignored, even a down event is not consumed.
        assertFalse(grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
