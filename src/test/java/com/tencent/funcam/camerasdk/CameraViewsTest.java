/*
 * Drives camera UI widgets on a Robolectric activity: shutter-button callbacks for touches, the
 * preview frame's size report, count-down timing with beeps, and face frames drawn onto a bitmap.
 * idle advances the main looper clock so posted and delayed work runs. touch sends a single event
 * at (10,10) stamped with the current uptime. Listener callbacks append to the events list, which
 * is fresh for each test instance.
 */
package com.tencent.funcam.camerasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.tencent.funcam.camerasdk.ui.CameraRootView;
import com.tencent.funcam.camerasdk.ui.CountDownView;
import com.tencent.funcam.camerasdk.ui.FaceView;
import com.tencent.funcam.camerasdk.ui.PreviewFrameLayout;
import com.tencent.funcam.camerasdk.ui.ShutterButton;
import com.tencent.huquw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {
    /**
     * Built once per test, since JUnit creates a new instance for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private void idle(long ms) {
        // Runs every task due within the next ms milliseconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void shutterButtonReportsPressReleaseClickLongClickAndDisabledTouch() {
        ShutterButton button = new ShutterButton(activity, null);
        button.setClickable(true);
        button.setLongClickable(true);
        // The button is put in a CameraRootView set as content, so it is attached to a window
        // while it is touched.
        CameraRootView root = new CameraRootView(activity, null);
        root.addView(button);
        activity.setContentView(root);
        button.setOnShutterButtonListener(new ShutterButton.ShutterButtonListener() {
            public void onPressedChanged(boolean pressed) { events.add(pressed ? "down" : "up"); }
            public void onShutterClick() { events.add("click"); }
            public void onShutterLongClick() { events.add("long"); }
            public void onDisabledTouch() { events.add("disabled"); }
        });
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(Arrays.asList("down"), events);
        touch(button, MotionEvent.ACTION_UP);
        // A plain tap reports click before up, and both appear only after idling, so they come
        // from posted work.
        idle(100);
        assertEquals(Arrays.asList("down", "click", "up"), events);

        events.clear();
        touch(button, MotionEvent.ACTION_DOWN);
        // Holding past the long-press timeout fires long, and in this widget a click still follows
        // on release.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(button, MotionEvent.ACTION_UP);
        idle(100);
        assertEquals(Arrays.asList("down", "long", "click", "up"), events);

        events.clear();
        // A disabled button reports only disabled on down, with no pressed change.
        button.setEnabled(false);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(Arrays.asList("disabled"), events);
    }

    @Test
    public void previewFrameLayoutReportsTheOfferedSize() {
        PreviewFrameLayout layout = new PreviewFrameLayout(activity, null);
        layout.setOnSizeChangedListener((w, h) -> events.add(w + "x" + h));
        // An AT_MOST 300 width and an UNSPECIFIED 400 height both measure to exactly the offered
        // size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(400, layout.getMeasuredHeight());
        layout.layout(0, 0, 300, 400);
        // The same size is expected to be reported twice over one measure and one layout.
        assertEquals(Arrays.asList("300x400", "300x400"), events);
    }

    @Test
    public void countDownTicksWholeSecondsBeepsAndFinishes() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registers a 5000 ms clip with no preparation delay for both beep sounds, so the shadow
        // players can take them as data sources.
        for (int raw : new int[]{R.raw.beep_once, R.raw.beep_twice}) {
            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + raw);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // Collects each created player's shadow in creation order; index 0 is then checked as the
        // single beep and index 1 as the double beep.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CountDownView view = (CountDownView) LayoutInflater.from(activity)
                .inflate(R.layout.camera_count_down, null);
        TextView seconds = view.findViewById(R.id.remaining_seconds);
        view.setCountDownFinishedListener(() -> events.add("finished"));
        // Inflating the view is expected to create both players up front.
        assertEquals(2, players.size());

        // Starting at 3 with sound shows 3 at once and starts the first player, while the second
        // stays prepared until one second is left.
        view.startCountDown(3, true);
        assertEquals("3", seconds.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(1).getState());
        idle(1000);
        assertEquals("2", seconds.getText().toString());
        idle(1000);
        assertEquals("1", seconds.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertTrue(events.isEmpty());
        // The third second ends the count: finished fires once, the view is hidden and counting
        // stops.
        idle(1000);
        assertEquals(Arrays.asList("finished"), events);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(!view.isCountingDown());

        // Sound is off here; after one second 5 becomes 4, and the cancel stops later ticks and
        // the finish callback, so events keeps its single entry.
        view.startCountDown(5, false);
        idle(1000);
        assertEquals("4", seconds.getText().toString());
        view.cancelCountDown();
        idle(10000);
        assertEquals("4", seconds.getText().toString());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(1, events.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceViewFramesEachConfidentFaceAndHidesAfterwards() {
        FaceView view = new FaceView(activity, null);
        // The frame size matches the 800x600 view, so face coordinates in -1000..1000 span the
        // whole view.
        view.setFrameSize(800, 600);
        view.setFaces(new Camera.Face[]{face(-500, -500, 500, 500, 100), face(600, 600, 900, 900, 30)});
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // the face maps to (200,150)-(600,450) and its frame grows by 10% on each side
        assertEquals(0xFF00C850, bitmap.getPixel(161, 300));
        assertEquals(0xFF00C850, bitmap.getPixel(400, 121));
        assertEquals(0, bitmap.getPixel(400, 300));
        assertEquals(0, bitmap.getPixel(629, 520)); // the low-score face is not framed
        // Within 600 ms of drawing, the view is expected to hide itself as GONE.
        idle(600);
        assertEquals(View.GONE, view.getVisibility());
    }

    /**
     * Builds a Camera.Face with its rect in the camera's -1000..1000 space and the given score.
     */
    private static Camera.Face face(int l, int t, int r, int b, int score) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(l, t, r, b);
        face.score = score;
        return face;
    }
}
