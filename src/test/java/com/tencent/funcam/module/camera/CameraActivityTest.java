/*
 * Launches CameraActivity in Robolectric and checks what happens at startup. With external storage
 * unmounted the app is marked without storage, and the signature is saved to preferences. Too
 * little memory shows a dialog that cancels the activity. A pending debug-mode change is applied.
 * Each launch is reported as a first, normal or upgrade launch. The last test replaces Camera's
 * shadow to record the preview texture. It then drives the camera fragment through a fake GL
 * surface, a frame-available event, face detection callbacks and a pause and resume, reading
 * private fields by reflection.
 */
package com.tencent.funcam.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tencent.funcam.Device;
import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.camerasdk.filter.GLCameraPreviewTest;
import com.tencent.funcam.common.config.UrlConfig;
import com.tencent.funcam.filter.VideoCameraPreview;
import com.tencent.funcam.logic.manager.WtLoginManager;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.EnvUtils;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.SignatureUtil;
import com.tencent.huquw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void device() {
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
    }

    /**
     * Builds and sets up the activity, then calls Device.settle before the test reads state the
     * startup has written.
     */
    private static CameraActivity launch() throws InterruptedException {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void storageCheckAndSignatureUpdateRunInTheBackground() throws Exception {
        // Unmounted external storage makes the application report storage as unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CameraActivity activity = launch();
        assertFalse(((FerrariApplication) activity.getApplication()).isStorageAvailable());
        assertEquals(SignatureUtil.getSignature(activity),
                PrefUtils.getPreferences().getString(WtLoginManager.KEY_SIGNATURE, null));
    }

    @Test
    public void tooLittleMemoryShowsTheUnusableDialogThatCancels() throws Exception {
        // Lowering the memory below what the app accepts makes startup show the unusable dialog.
        Device.setMemory(64 * 1024);
        CameraActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_msg_unusable),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the activity finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // An unusable app skips the version check.
        assertFalse(PrefUtils.getPreferences().contains("pref_key_version_code"));
    }

    @Test
    public void aChangedDebugModeIsApplied() throws Exception {
        // A changed-debug-mode flag together with mode 2 is what startup picks up and applies.
        PrefUtils.getPreferences().edit().putBoolean("pref_key_debug_mode_changed", true)
                .putInt("pref_key_umode", 2).apply();
        launch();
        assertEquals(2, UrlConfig.currentMode);
        assertTrue(EnvUtils.isTestEnv);
        // currentMode is static, so it is put back to DEFAULT_MODE for later tests.
        UrlConfig.currentMode = UrlConfig.DEFAULT_MODE;
    }

    @Test
    public void versionCheckPicksFirstNormalAndUpgradeLaunch() throws Exception {
        launch();
        // First launch: nothing stored yet, reported as sub 2.
        assertTrue(Device.reports().contains("\"category\":1,\"sub\":2"));
        launch();
        // Second launch with the same stored version: reported as sub 1.
        assertTrue(Device.reports().contains("\"category\":1,\"sub\":1"));
        SharedPreferences prefs = PrefUtils.getPreferences();
        // A stored version code of 0 is older than the app's, so the next launch is an upgrade,
        // sub 3.
        prefs.edit().putInt("pref_key_version_code", 0).apply();
        launch();
        assertTrue(Device.reports().contains("\"category\":1,\"sub\":3"));
        assertTrue(prefs.getBoolean("pref_key_is_new_or_upgrade", false));
        // After the upgrade launch the stored version code is the app's own.
        assertEquals(AppStateUtil.getVersionCode(RuntimeEnvironment.getApplication()),
                prefs.getInt("pref_key_version_code", -1));
    }

    /** ShadowCamera, also keeping the texture the camera previews into. */
    @Implements(Camera.class)
    public static class ShadowTextureCamera extends ShadowCamera {
        /**
         * Recorded so the test can check which texture the camera previews into.
         */
        SurfaceTexture previewTexture;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) {
            previewTexture = texture;
        }
    }

    /** Stands in for the host's GL thread, which creates the preview's surface. */
    private static SurfaceTexture createSurface(VideoCameraPreview preview) {
        // Uses a fake GL from GLCameraPreviewTest, then idles the main looper so work the surface
        // creation posted there has run before the texture is read.
        preview.onSurfaceCreated(GLCameraPreviewTest.gl("Mali-G78"), null);
        shadowOf(Looper.getMainLooper()).idle();
        return preview.getInputSurfaceTexture();
    }

    @Test
    @Config(shadows = ShadowTextureCamera.class)
    public void theCameraFeedsThePreviewOfEachSurfaceAndFacesAreFramed() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        View root = controller.get().findViewById(R.id.camera_root);
        VideoCameraPreview preview = (VideoCameraPreview) root.findViewById(R.id.camera_preview);
        assertNotNull(root.findViewById(R.id.shutter_button));
        // The fragment has opened camera id 1 during setup.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraFragment fragment = (CameraFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The fragment's private camera field is read by reflection to reach its shadow.
        Camera camera = (Camera) field(CameraFragment.class, "camera").get(fragment);
        ShadowTextureCamera shadowCamera = Shadow.extract(camera);
        // The preview does not start until there is a surface to draw into.
        assertFalse(shadowCamera.isPreviewing());
        SurfaceTexture texture = createSurface(preview);
        // Once the surface exists the camera previews into that surface's input texture.
        assertSame(texture, shadowCamera.previewTexture);
        assertTrue(shadowCamera.isPreviewing());

        // A camera frame reaching the texture requests a render.
        Object glThread = ReflectionHelpers.getField(preview, "mGLThread");
        // The flag is cleared first so that only the frame event below can set it.
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        // Calls SurfaceTexture's static native callback the way a new camera frame would, then
        // idles the looper so the frame listener runs.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));

        // Faces the camera finds are framed, the frame hides when they stop coming and shows
        // again when they come back.
        Camera.Face face = new Camera.Face();
        // Camera.Face rects use a -1000 to 1000 range, so this face covers the middle fifth of the
        // frame on each axis; the score of 90 is within the 1–100 range.
        face.rect = new Rect(-200, -200, 200, 200);
        face.score = 90;
        // The face listener the fragment installed is read from the camera and called directly.
        Camera.FaceDetectionListener faces = (Camera.FaceDetectionListener) field(Camera.class, "mFaceListener").get(camera);
        faces.onFaceDetection(new Camera.Face[] {face}, camera);
        View faceView = root.findViewById(R.id.face_view);
        // Drawing onto a small bitmap runs the face view's drawing code.
        faceView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // After 600 ms with no new faces the frame is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, faceView.getVisibility());
        // A new detection shows the frame again right away.
        faces.onFaceDetection(new Camera.Face[] {face}, camera);
        assertEquals(View.VISIBLE, faceView.getVisibility());

        // After a pause the reopened camera previews into the texture of the new surface.
        controller.pause();
        // Pausing releases the camera.
        assertTrue(shadowCamera.isReleased());
        controller.resume();
        // Resuming opens a new camera, read again from the fragment.
        ShadowTextureCamera reopened = Shadow.extract(field(CameraFragment.class, "camera").get(fragment));
        SurfaceTexture next = createSurface(preview);
        assertNotSame(texture, next);
        // The new surface gets a new texture, and the reopened camera previews into that one and
        // not the old one.
        assertSame(next, reopened.previewTexture);
    }

    /**
     * Looks up a declared field, private ones included, and makes it accessible.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
