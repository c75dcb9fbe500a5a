/*
 * Robolectric tests for ColorDrager with its ColorIndicator, and for FontEditView and GifTextView.
 * setUp initialises AppContext before any widget is created and starts a host activity. Each test
 * attaches its view and idles the main looper so layout and posted work run. It then reads back
 * callback values, layout params, child views or pixels drawn by render.
 */
package com.tencent.funcam.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.funcam.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Runs first in every test, so AppContext holds the application before any widget is
        // built.
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Uses the view's current laid-out size, so the view must already be laid out. A zero width or
     * height would make createBitmap throw.
     */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dragPicksColourUnderFingerAndMovesIndicator() {
        ColorDrager drager = new ColorDrager(activity);
        ColorIndicator indicator = new ColorIndicator(activity);
        // The indicator is 24x30 px and pinned to the bottom of the drager.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(24, 30);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        drager.addView(indicator, params);
        drager.setColorIndicator(indicator);
        final List<Float> lefts = new ArrayList<>();
        final List<Integer> colours = new ArrayList<>();
        // The callback records the picked colour and the reported left edge for every down and
        // move.
        drager.setColorDragCallBack((color, left) -> {
            colours.add(color);
            lefts.add(left);
        });
        // A 360x60 drager. Its width sets the swatch and cell widths described just below.
        activity.setContentView(drager, new RelativeLayout.LayoutParams(360, 60));
        shadowOf(Looper.getMainLooper()).idle();

        // Swatches 0 and 1 take 28.7 px each, then cells of 19.1 px: x 100 is cell 4.
        drager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0));
        // x 20 lies inside swatch 0 (0 to 28.7 px), which reports black.
        drager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 30, 0));
        // Moving back to x 100 picks red again, so the colour follows the current position, not
        // the down point.
        drager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 30, 0));
        int red = Color.parseColor("#f3382c");
        assertEquals(List.of(red, Color.BLACK, red), colours);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The margin is (int) (left - 12 + 16.5), that is (int) (left + 4.5); 12 is half the
        // indicator's 24 px width.
        assertEquals((int) (lefts.get(2) - 12 + 16.5f), ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin);
        // The indicator paints itself in the picked colour at its horizontal centre.
        assertEquals(red, render(indicator).getPixel(12, 12));
        assertEquals(red, render(drager).getPixel((int) (lefts.get(2) + 16), 30));

        drager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 30, 0));
        // Lifting the finger hides the indicator as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    /** A 90x60 picture, red on the left half and blue on the right. */
    private Uri picture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 45; x < 90; x++) for (int y = 0; y < 60; y++) picture.setPixel(x, y, Color.BLUE);
        // Every call overwrites the same file in the cache dir.
        File file = new File(activity.getCacheDir(), "font.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void fontEditViewShowsBlurredImage() throws Exception {
        // Built with null attributes, so imageUri must be set before initView is called by hand.
        FontEditView view = new FontEditView(activity, null);
        view.imageUri = picture();
        view.initView();
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap blurred = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        // The 90 px source comes back 30 px wide, a third of its width.
        assertEquals(30, blurred.getWidth());
        int middle = blurred.getPixel(15, 10);
        // At the middle the red and blue halves have run into each other, so both channels are
        // above 40.
        assertTrue(Color.red(middle) > 40 && Color.blue(middle) > 40);
        int edge = blurred.getPixel(0, 10);
        // At the left edge red still outweighs blue.
        assertTrue(Color.red(edge) > Color.blue(edge));
    }

    @Test
    public void fontEditViewBuiltInCodeShowsImageGivenAfterwards() throws Exception {
        // The one-argument constructor leaves initialisation to attachment, so an imageUri
        // assigned after construction still ends up shown as a BitmapDrawable.
        FontEditView view = new FontEditView(activity);
        view.imageUri = picture();
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) view.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void gifTextCutsTextToXmlMaxWidth() {
        // maxWidth is given as 60px through the XML attribute.
        GifTextView view = new GifTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxWidth, "60px").build());
        view.setText("ABCDEFGHIJKLMNOPQRST");
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // A second layout pass, after the first one has run on attachment.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        String text = view.getText().toString();
        // The text is cut to a non-empty prefix of the original, shorter than its 20 characters.
        assertTrue(text.length() > 0 && "ABCDEFGHIJKLMNOPQRST".startsWith(text) && text.length() < 20);
        // The kept prefix fits within the 60 px limit.
        assertTrue(view.getPaint().measureText(text) <= 60);
        // The outline copy carries the same cut text.
        assertEquals(text, view.outlineTextView.getText().toString());
    }
}
