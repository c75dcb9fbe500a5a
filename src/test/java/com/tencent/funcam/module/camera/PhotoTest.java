/*
 * Robolectric tests for the still-photo path of CameraActivity: the timer button, a shutter
 * countdown, the picture editor's store and share actions, and back handling. launch() builds a
 * CameraActivity, makes it the current activity and records its controller, so close() can idle
 * the looper and tear down every activity a test started. shoot() chains launch(), a shutter click
 * and drain(). drain() flushes the GL preview through GLCameraPreviewTest.drain and then idles the
 * main looper, so the editor fragment is on top when shoot() returns. savedPicture() expects
 * exactly one file in DCIM/Camera.
 */
package com.tencent.funcam.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.funcam.Device;
import com.tencent.funcam.camerasdk.filter.GLCameraPreviewTest;
import com.tencent.funcam.module.editor.PicEditorFragment;
import com.tencent.funcam.module.editor.VideoEditorTest;
import com.tencent.funcam.wxapi.WXEntryActivity;
import com.tencent.huquw.R;
import com.tencent.ttpic.storage.TempFileHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraActivity activity;

    @Before
    public void device() {
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        // Camera screens other test classes left open would also hear the save request.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Holds every activity a test launched, including both instances when a test calls launch()
     * twice.
     */
    private final List<ActivityController<CameraActivity>> launched = new ArrayList<>();

    @After
    public void close() {
        // Pending main-looper tasks run before the activities are paused, stopped and destroyed.
        idle(0);
        for (ActivityController<CameraActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
    }

    private CameraActivity launch() {
        launched.add(Robolectric.buildActivity(CameraActivity.class).setup());
        // The newest activity becomes the one that top(), drain() and the assertions act on.
        activity = launched.get(launched.size() - 1).get();
        return activity;
    }

    /**
     * Advances the Robolectric main-looper clock by ms and runs every task that falls due; with 0
     * it runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void drain() throws InterruptedException {
        GLCameraPreviewTest.drain((GLSurfaceView) activity.findViewById(R.id.camera_preview));
        idle(0);
    }

    private PicEditorFragment shoot() throws InterruptedException {
        launch().findViewById(R.id.shutter_button).performClick();
        drain();
        return (PicEditorFragment) top();
    }

    private File savedPicture() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // Exactly one file is expected, so a second save or a leftover file from the same run
        // fails the test.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void timerButtonStepsThroughItsValuesAndKeepsTheValue() {
        // The timer cycles Off, 3 seconds, 5 seconds, Off. The second launch() still reads "5
        // seconds", so the value outlives the first activity instance.
        TextView timer = (TextView) launch().findViewById(R.id.timer_button);
        assertEquals("Off", timer.getText().toString());
        timer.performClick();
        assertEquals("3 seconds", timer.getText().toString());
        timer.performClick();
        assertEquals("5 seconds", timer.getText().toString());
        timer = (TextView) launch().findViewById(R.id.timer_button);
        assertEquals("5 seconds", timer.getText().toString());
        timer.performClick();
        assertEquals("Off", timer.getText().toString());
    }

    @Test
    public void shutterTapCountsDownThenShowsThePictureInTheEditor() throws Exception {
        // One tap sets the 3-second timer. After 2000 ms the editor must not be up yet. After 1100
        // ms more (3100 ms in all) the countdown has passed, and drain() delivers the shot.
        launch().findViewById(R.id.timer_button).performClick();
        activity.findViewById(R.id.shutter_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.count_down_view).getVisibility());
        idle(2000);
        assertFalse(top() instanceof PicEditorFragment);
        idle(1100);
        drain();
        ImageView photo = (ImageView) top().getView().findViewById(R.id.ivPhoto);
        // The editor must show the very Bitmap held in PicEditorFragment.sharedBitmap, not a copy
        // of it.
        assertSame(PicEditorFragment.sharedBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void storeWritesAJpegScansItAndShowsTheTip() throws Exception {
        View editor = shoot().getView();
        View tip = editor.findViewById(R.id.saving_succeed_tip_view);
        // The tip starts hidden at alpha 0. Once the store has had 500 ms it is fully visible, and
        // after 2000 ms more it is hidden again.
        assertEquals(0f, tip.getAlpha(), 0);
        editor.findViewById(R.id.btn_store).performClick();
        idle(500);
        File jpeg = savedPicture();
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpeg.getAbsolutePath()));
        // The store button stays disabled after a successful save.
        assertFalse(editor.findViewById(R.id.btn_store).isEnabled());
        assertEquals(1f, tip.getAlpha(), 0);
        idle(2000);
        assertEquals(0f, tip.getAlpha(), 0);
    }

    @Test
    public void shareBeforeSaveSavesThenHandsTheFileToWeChat() throws Exception {
        shoot().getView().findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_moments).performClick();
        idle(100);
        // The copy WeChat reads is made on a worker thread, which answers through the main looper.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Sharing before any store still leaves one saved picture, and the temp copy exists until
        // the reply is handled.
        assertTrue(savedPicture().exists());
        File temp = new File(TempFileHolder.tempFilePath);
        assertTrue(temp.exists());

        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Creating WXEntryActivity with the intent the share started runs its handling, which must
        // delete the temp copy and show the success toast.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertFalse(temp.exists());
        assertEquals(app.getString(R.string.share_wechat_success), ShadowToast.getTextOfLatestToast());

        // A second share from the same editor goes to QQ, and answerQQ feeds the QQ activity's
        // result back to this activity.
        activity.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        idle(100);
        VideoEditorTest.answerQQ(activity);
        assertEquals(app.getString(R.string.share_qq_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheSharePanelFirstThenCloseAndBackLeave() throws Exception {
        View editor = shoot().getView();
        editor.findViewById(R.id.btn_share).performClick();
        // With the share panel open, back only dismisses the panel; the editor stays on top.
        activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof PicEditorFragment);
        // The second back returns to the camera without finishing the activity.
        activity.onBackPressed();
        idle(0);
        assertTrue(top() instanceof CameraFragment);
        assertFalse(activity.isFinishing());

        // shoot() launches a fresh activity; the editor's close button must also return to the
        // camera, with its timer button back in the view.
        shoot().getView().findViewById(R.id.btn_close).performClick();
        idle(0);
        assertTrue(top() instanceof CameraFragment);
        assertNotNull(activity.findViewById(R.id.timer_button));
    }
}
