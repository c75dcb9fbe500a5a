package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewViewsTest.BitmapSurfaceView.class)
public class PreviewViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's surface: its canvas draws into one bitmap. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        static final Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        static int locks;
        /** Set by a test: the next lock counts it down, then waits while the surface goes. */
        static CountDownLatch locking;
        /** Set by a test: that waiting lock finds the surface gone and, as a device does, gives no canvas. */
        static boolean goneAfterWait;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                CountDownLatch latch = locking;
                locking = null;
                if (latch != null) {
                    latch.countDown();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    if (goneAfterWait) {
                        return null;
                    }
                }
                locks++;
                return new Canvas(frame);
            }

            /** An unlock with no canvas locked leaves the count below zero. */
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                locks--;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Left half red, right half blue. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 150; x < 300; x++) for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, Color.BLUE);
        return bitmap;
    }

    @Test
    public void previewViewShowsLensWhileTouched() {
        PreviewView view = new PreviewView(context);
        // The owner hands it the lens-sized area under the finger.
        Bitmap area = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        area.eraseColor(Color.BLUE);
        view.setImageBitmap(area);
        assertEquals(0, SeekAndProgressTest.render(view, 300, 300).getPixel(250, 50));

        SeekAndProgressTest.touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        Bitmap shown = SeekAndProgressTest.render(view, 300, 300);
        // A touch in the top-left corner puts the lens in the top-right one.
        assertEquals(Color.BLUE, shown.getPixel(250, 30));
        assertEquals(0, shown.getPixel(50, 150));

        SeekAndProgressTest.touch(view, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(0, SeekAndProgressTest.render(view, 300, 300).getPixel(250, 30));
    }

    @Test
    public void surfaceViewMagnifiesTheAreaUnderTheFinger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewImageSurfaceView view = new PreviewImageSurfaceView(activity);
        // The view sits 100 px from the screen's left edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 300);
        params.leftMargin = 100;
        activity.setContentView(view, params);
        shadowOf(Looper.getMainLooper()).idle();
        view.setImageBitmap(picture());
        SurfaceHolder holder = view.getHolder();
        assertEquals(Color.RED, BitmapSurfaceView.frame.getPixel(30, 30));

        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The parent starts at the screen's corner, so this touches the view at (250, 200).
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 200, 0);
        ((View) view.getParent()).dispatchTouchEvent(down);
        // After dispatch the framework recycles the event and hands the object out again.
        down.recycle();
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        Thread.sleep(300);
        view.surfaceDestroyed(holder);
        synchronized (holder) {
            // The lens in the top-left corner shows the blue under the finger.
            assertEquals(Color.BLUE, BitmapSurfaceView.frame.getPixel(30, 30));
            assertEquals(Color.RED, BitmapSurfaceView.frame.getPixel(30, 150));
        }
    }

    @Test
    public void surfaceGoingDuringAPassIsLeftUnlocked() throws Exception {
        // The pass locks a canvas just before the surface goes, or finds it already gone.
        for (boolean gone : new boolean[]{false, true}) {
            PreviewImageSurfaceView view = new PreviewImageSurfaceView(context);
            view.layout(0, 0, 300, 300);
            view.setImageBitmap(picture());
            view.surfaceCreated(view.getHolder());
            BitmapSurfaceView.locks = 0;
            BitmapSurfaceView.goneAfterWait = gone;
            CountDownLatch locking = new CountDownLatch(1);
            BitmapSurfaceView.locking = locking;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
            locking.await();
            view.surfaceDestroyed(view.getHolder());
            Thread.sleep(300);
            assertEquals(0, BitmapSurfaceView.locks);
        }
    }
}
