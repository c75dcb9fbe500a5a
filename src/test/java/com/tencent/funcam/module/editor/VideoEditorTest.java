/*
 * Robolectric tests for recording a video clip with a long press and for the video editor it
 * opens. They cover looping playback, mute, storing into DCIM/Camera, closing, sharing and
 * uploading, and cancel and failure paths. setUp makes every ShadowMediaPlayer source use one
 * shared MediaInfo, so a test can schedule player errors before calling record(). record() holds
 * the shutter, feeds one camera preview frame and releases it, and every test starts from there.
 * The other helpers run the main looper: click(), share() and top() idle it once, waitFor() polls
 * it until a condition holds, and answerQQ() hands a share activity's result back. holdClip()
 * swaps a recording for a named pipe so a copy blocks until the test releases it.
 */
package com.tencent.funcam.module.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.funcam.Device;
import com.tencent.funcam.module.camera.CameraActivity;
import com.tencent.funcam.module.camera.CameraFragment;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.upload.VideoUploader;
import com.tencent.huquw.R;
import com.tencent.tauth.QQShareActivity;
import com.tencent.upload.UploadServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    /**
     * Shared by every player the app creates; tests may schedule errors on it before record().
     */
    private ShadowMediaPlayer.MediaInfo clip;

    @Before
    public void setUp() throws Exception {
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        // MediaInfo(duration, preparationDelay): a 1000 ms clip that prepares with no delay.
        clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        Device.settle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the owner's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Fragment top() {
        // Idling first commits fragment transactions posted by earlier clicks before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Holds the shutter while the camera hands over one frame, then lets go. */
    private VideoEditorFragment record() throws Exception {
        View shutter = activity.findViewById(R.id.shutter_button);
        CameraFragment camera = (CameraFragment) top();
        // Down and up events share one down time so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 1000 ms of looper time passes with the shutter held, after which the recording progress
        // must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_progress).getVisibility());
        // Hands the bytes {1, 2, 3} to the preview callback of the fragment's private camera
        // field; later checks expect exactly these bytes in the recorded files.
        shadowOf((Camera) field(camera, "camera")).invokePreviewCallback(new byte[]{1, 2, 3});
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        return (VideoEditorFragment) top();
    }

    @Test
    public void longPressRecordsAClipAndOpensItInTheEditor() throws Exception {
        VideoEditorFragment editor = record();
        String unmuted = editor.getArguments().getString("video_path_unmute");
        String muted = editor.getArguments().getString("video_path_mute");
        // Both the unmuted and the muted file hold exactly the one frame that was fed in.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(unmuted).toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(muted).toPath()));
        assertEquals("0", editor.getArguments().getString("video_filter_flag_id"));
        assertTrue(editor.getArguments().containsKey("video_material_id"));

        // The player is read from the private mediaPlayer field of mVideoView to check that
        // playback loops and is running.
        MediaPlayer player = (MediaPlayer) field(editor.mVideoView, "mediaPlayer");
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads reports through it). */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep plus a looper idle (about 5 s); the final assert turns a
        // timeout into a failure instead of returning quietly.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static File camera(String path) {
        // Maps a recording to the file of the same name under DCIM/Camera, where a stored copy is
        // expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + new File(path).getName());
    }

    @Test
    public void playErrorLeavesAndPlaybackFollowsTheScreen() throws Exception {
        // An error is scheduled 500 ms into playback. The pause and resume checks happen before
        // that. Then 600 ms of looper time passes the error, and the editor must hand back to the
        // camera.
        clip.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        VideoEditorFragment editor = record();
        MediaPlayer player = (MediaPlayer) field(editor.mVideoView, "mediaPlayer");
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(top() instanceof CameraFragment);
    }

    @Test
    public void muteSwapsTheIconMutesAndPicksTheSavedFile() throws Exception {
        VideoEditorFragment editor = record();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ImageView mute = activity.findViewById(R.id.btn_mute);
        // Three taps leave the clip muted: closed icon and muted stream, open icon and unmuted
        // stream, then muted again.
        click(R.id.btn_mute);
        assertEquals(R.drawable.voice_close, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        click(R.id.btn_mute);
        assertEquals(R.drawable.voice_open, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        click(R.id.btn_mute);
        // Across the three taps exactly two reports contain the given category and sub pair.
        assertEquals(2, Device.count(Device.reports(), "\"category\":46,\"sub\":25"));

        // Storing while muted must copy the muted file into the gallery and leave out the unmuted
        // one.
        click(R.id.btn_store);
        String muted = editor.getArguments().getString("video_path_mute");
        waitFor(() -> camera(muted).exists() && activity.findViewById(R.id.btn_close).isEnabled());
        assertFalse(camera(editor.getArguments().getString("video_path_unmute")).exists());
    }

    @Test
    public void storeCopiesIntoTheGalleryHoldsBackAndCanRetry() throws Exception {
        VideoEditorFragment editor = record();
        String unmuted = editor.getArguments().getString("video_path_unmute");
        File dest = camera(unmuted);
        // A file where the Camera folder belongs makes the copy fail; Store can be pressed again.
        dest.getParentFile().getParentFile().mkdirs();
        // createNewFile turns Camera into a plain file, so the copy cannot create its folder.
        assertTrue(dest.getParentFile().createNewFile());
        click(R.id.btn_store);
        // After the failure, Store is enabled again and the saving tip is hidden.
        waitFor(() -> activity.findViewById(R.id.btn_store).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.saving_video_tip_layout).getVisibility());
        // Removing the plain file lets the next copy succeed.
        assertTrue(dest.getParentFile().delete());

        // While the copy is blocked on the pipe, the saving tip shows, all three buttons are
        // disabled and back leaves the editor in place.
        CountDownLatch letGo = holdClip(unmuted);
        click(R.id.btn_store);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saving_video_tip_layout).getVisibility());
        for (int id : new int[]{R.id.btn_store, R.id.btn_share, R.id.btn_close}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        activity.onBackPressed();
        assertTrue(top() == editor && !activity.isFinishing());

        // Releasing the pipe lets the copy finish with {7, 8}. Close comes back, Store stays
        // disabled, the copy is scanned and the success tip is fully visible.
        letGo.countDown();
        waitFor(() -> activity.findViewById(R.id.btn_close).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_store).isEnabled());
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(dest.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dest.getAbsolutePath()));
        assertEquals(1f, activity.findViewById(R.id.saving_succeed_tip_view).getAlpha(), 0);
    }

    /** The clip comes through a pipe that the test holds open, so a copy runs until it lets go. */
    private static CountDownLatch holdClip(String clip) throws Exception {
        // The recording is deleted and replaced by a named pipe made with the system mkfifo
        // command. Opening the stream blocks until the app opens the pipe to read. The writer
        // thread then waits for the latch, writes two bytes and closes, which gives the reader end
        // of file. Any failure on the thread is swallowed.
        new File(clip).delete();
        new ProcessBuilder("mkfifo", clip).start().waitFor();
        CountDownLatch letGo = new CountDownLatch(1);
        new Thread(() -> {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(clip)) {
                letGo.await();
                out.write(new byte[]{7, 8});
            } catch (Exception ignored) {
            }
        }).start();
        return letGo;
    }

    @Test
    public void leavingDeletesBothRecordings() throws Exception {
        VideoEditorFragment editor = record();
        // Closing the editor must delete both recordings.
        click(R.id.btn_close);
        assertTrue(top() instanceof CameraFragment);
        assertFalse(new File(editor.getArguments().getString("video_path_unmute")).exists());
        assertFalse(new File(editor.getArguments().getString("video_path_mute")).exists());
    }

    private void share(int option) {
        click(R.id.btn_share);
        // The option is clicked in the latest dialog, which is the share panel btn_share just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays QQ: runs the QQ activity the share started and hands its result back to the screen. */
    public static void answerQQ(Activity screen) {
        // Takes the next intent started for a result, checks that it targets QQShareActivity and
        // creates that activity with it. The activity's result code and data go back to the screen
        // through receiveResult. PhotoTest reuses this helper.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QQShareActivity.class.getName(), request.getComponent().getClassName());
        Activity qq = Robolectric.buildActivity(QQShareActivity.class, request).create().get();
        shadowOf(screen).receiveResult(request, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkShareUploadsClipAndCoverToTheServerFirst() throws Exception {
        File stored = Files.createTempDirectory("uploads").toFile();
        // Port 0 lets the server pick a free port; uploads land in a temp directory. Its base URL
        // is saved under VideoUploader.PREF_KEY_SERVER before recording.
        UploadServer server = new UploadServer(stored, 0);
        PrefUtils.getPreferences().edit().putString(VideoUploader.PREF_KEY_SERVER, server.getBaseUrl()).commit();
        try {
            VideoEditorFragment editor = record();
            click(R.id.btn_store);
            String saved = camera(editor.getArguments().getString("video_path_unmute")).getAbsolutePath();
            waitFor(() -> activity.findViewById(R.id.btn_close).isEnabled());
            // Metadata is registered for the stored gallery copy: 320×240 and 1000 ms long. A
            // frame is added at 500000 µs, which is 500 ms, half the duration.
            ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            ShadowMediaMetadataRetriever.addFrame(saved, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

            share(R.id.share_qq);
            // Waits for the share to start the QQ activity, which happens after the upload.
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            answerQQ(activity);
            assertEquals(activity.getString(R.string.share_qq_success), ShadowToast.getTextOfLatestToast());
            String[] names = stored.list();
            // The server must hold exactly two files: an .mp4 with the recorded bytes and a .jpg
            // cover. The upload progress is hidden afterwards.
            assertEquals(2, names.length);
            String clipName = names[0].endsWith(".mp4") ? names[0] : names[1];
            assertTrue((names[0] + names[1]).contains(".jpg"));
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(stored, clipName).toPath()));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_uploading_progress_layout).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void qzoneSharesTheLocalClipAndWithoutNetworkNothingIsSent() throws Exception {
        VideoEditorFragment editor = record();
        // With no active network a QQ share only toasts the network error and shows no upload
        // progress.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share(R.id.share_qq);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_uploading_progress_layout).getVisibility());

        // A Qzone share still goes through with no network, since it shares the local clip.
        share(R.id.share_qzone);
        answerQQ(activity);
        assertEquals(activity.getString(R.string.share_qq_success), ShadowToast.getTextOfLatestToast());
        // Sharing saved the clip once, without the tip.
        waitFor(() -> activity.findViewById(R.id.btn_close).isEnabled());
        assertTrue(camera(editor.getArguments().getString("video_path_unmute")).exists());
        // The alpha stays 0 because a save triggered by sharing shows no tip.
        assertEquals(0f, activity.findViewById(R.id.saving_succeed_tip_view).getAlpha(), 0);
    }

    @Test
    public void aCancelledOrFailedUploadEndsAndTheNextShareUploads() throws Exception {
        UploadServer server = new UploadServer(Files.createTempDirectory("uploads").toFile(), 0);
        // A bare loopback socket with a backlog of 1 that accepts uploads but never replies. The
        // upload preference points at its port, and accepts wait at most 10 s.
        java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        PrefUtils.getPreferences().edit().putString(VideoUploader.PREF_KEY_SERVER,
                "http://127.0.0.1:" + slow.getLocalPort()).commit();
        slow.setSoTimeout(10000);
        try {
            VideoEditorFragment editor = record();
            // 16 << 20 = 16,777,216 bytes, so the cancel lands while the upload is still sending.
            int size = 16 << 20;
            Files.write(new File(editor.getArguments().getString("video_path_unmute")).toPath(), new byte[size]);
            // Cancelled after the gallery copy is done, the upload stops short of the whole clip.
            share(R.id.share_qq);
            // Blocks until the app's upload connects.
            java.net.Socket upload = slow.accept();
            waitFor(() -> activity.findViewById(R.id.btn_close).isEnabled());
            click(R.id.progress_cancel);
            upload.setSoTimeout(3000);
            long received = 0;
            try (java.io.InputStream in = upload.getInputStream()) {
                // Counts bytes until end of stream or a 3 s silence; anything short of size shows
                // the cancel cut the upload off.
                for (int n; (n = in.read(new byte[8192])) > 0; ) {
                    received += n;
                }
            } catch (java.io.IOException e) {
                // timed out: the whole clip came and the client waits for an answer
            }
            assertTrue(received < size);

            // A server that takes the whole clip and never answers: the cancel closes the connection.
            share(R.id.share_qq);
            try (java.net.Socket silent = slow.accept(); java.io.InputStream in = silent.getInputStream()) {
                silent.setSoTimeout(500);
                try {
                    // Drains until 500 ms pass with no data. The cancel after that must close the
                    // connection, so the next read returns -1.
                    while (in.read(new byte[8192]) > 0) {
                    }
                } catch (java.net.SocketTimeoutException e) {
                    // the whole clip came and the client waits for an answer
                }
                click(R.id.progress_cancel);
                silent.setSoTimeout(3000);
                assertEquals(-1, in.read());
            }

            // With the server gone the upload fails, hides its progress and says so.
            slow.close();
            share(R.id.share_qq);
            waitFor(() -> activity.findViewById(R.id.video_uploading_progress_layout).getVisibility() == View.INVISIBLE);
            assertEquals(activity.getString(R.string.video_upload_failed), ShadowToast.getTextOfLatestToast());

            // Pointed back at the working server, the next share gets through to the QQ activity,
            // so earlier cancels and failures leave no stuck state.
            PrefUtils.getPreferences().edit().putString(VideoUploader.PREF_KEY_SERVER, server.getBaseUrl()).commit();
            share(R.id.share_qq);
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        } finally {
            // Both sockets are closed even when an assertion fails; a second close on a closed
            // ServerSocket has no effect.
            server.stop();
            slow.close();
        }
    }

    @Test
    public void aCopyEndingAfterTheScreenIsGoneIsDropped() throws Exception {
        VideoEditorFragment editor = record();
        String unmuted = editor.getArguments().getString("video_path_unmute");
        CountDownLatch letGo = holdClip(unmuted);
        click(R.id.btn_store);
        // The activity is destroyed while the store is blocked on the pipe, and only then is the
        // pipe released.
        controller.pause().stop().destroy();
        letGo.countDown();
        // The copy still completes with the two bytes, and the late result is then run on the main
        // looper against the destroyed screen; the test passes if that throws nothing.
        waitFor(() -> camera(unmuted).length() == 2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
