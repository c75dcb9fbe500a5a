package com.tencent.funcam.module.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.funcam.Device;
import com.tencent.funcam.module.camera.CameraActivity;
import com.tencent.funcam.module.camera.CameraFragment;
import com.tencent.huquw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private ShadowMediaPlayer.MediaInfo clip;

    @Before
    public void setUp() throws Exception {
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        Device.settle();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Fragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Holds the shutter while the camera hands over one frame, then lets go. */
    private VideoEditorFragment record() throws Exception {
        View shutter = activity.findViewById(R.id.shutter_button);
        CameraFragment camera = (CameraFragment) top();
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_progress).getVisibility());
        shadowOf((Camera) field(camera, "camera")).invokePreviewCallback(new byte[]{1, 2, 3});
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        return (VideoEditorFragment) top();
    }

    @Test
    public void longPressRecordsAClipAndOpensItInTheEditor() throws Exception {
        VideoEditorFragment editor = record();
        String unmuted = editor.getArguments().getString("video_path_unmute");
        String muted = editor.getArguments().getString("video_path_mute");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(unmuted).toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(muted).toPath()));
        assertEquals("0", editor.getArguments().getString("video_filter_flag_id"));
        assertTrue(editor.getArguments().containsKey("video_material_id"));

        MediaPlayer player = (MediaPlayer) field(editor.mVideoView, "mediaPlayer");
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
    }
}
