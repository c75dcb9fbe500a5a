package com.tencent.funcam.module.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.base.ui.BaseFragment;
import com.tencent.base.ui.BaseHostActivity;
import com.tencent.funcam.CallingData;
import com.tencent.funcam.camerasdk.filter.GLCameraPreview;
import com.tencent.funcam.camerasdk.ui.FaceView;
import com.tencent.funcam.camerasdk.ui.RecordProgressView;
import com.tencent.funcam.camerasdk.ui.ShutterButton;
import com.tencent.funcam.filter.VideoCameraPreview;
import com.tencent.funcam.module.editor.VideoEditorFragment;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.FileUtils;
import com.tencent.huquw.R;
import com.tencent.ttpic.recorder.VideoRecorder;

import java.io.File;
import java.io.IOException;

/**
 * The camera screen that CameraActivity shows: the live preview with the face frames, the
 * count-down, the recording progress and the shutter. It holds the camera from resume to pause.
 */
public class CameraFragment extends BaseFragment {

    private VideoCameraPreview preview;
    private FaceView faceView;
    private Camera camera;
    private PhotoCapture photo;

    /** A clip lasts at most this long; the progress bar is full then. */
    private static final long MAX_RECORD_MS = 10000;
    private RecordProgressView recordProgress;
    private VideoRecorder recorder;
    private String videoPath;
    private String mutedVideoPath;
    private long recordStart;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera, container, false);
        preview = (VideoCameraPreview) root.findViewById(R.id.camera_preview);
        faceView = (FaceView) root.findViewById(R.id.face_view);
        root.findViewById(R.id.materials_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseHostActivity) getActivity()).startFragment(MaterialsMgrFragment.class, null);
            }
        });
        // A link to the materials page opens the list over the camera, as its button does; a
        // page with no screen here leaves the camera up.
        if (savedInstanceState == null && CallingData.getModuleId(getActivity()) == R.id.btn_material) {
            ((BaseHostActivity) getActivity()).startFragment(MaterialsMgrFragment.class, null);
        }
        photo = new PhotoCapture((BaseHostActivity) getActivity(), root, preview);
        // Each time the preview's GL surface is created it makes a new input texture, which the
        // open camera then previews into.
        preview.setListener(new GLCameraPreview.RendererListener() {
            @Override
            public void onCreated() {
                handler.post(startPreview);
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onFrameDrawn() {
            }
        });
        recordProgress = (RecordProgressView) root.findViewById(R.id.record_progress);
        ShutterButton shutter = (ShutterButton) root.findViewById(R.id.shutter_button);
        // The long press is consumed, so letting go ends the recording without a click.
        shutter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        shutter.setOnShutterButtonListener(new ShutterButton.ShutterButtonListener() {
            @Override
            public void onPressedChanged(boolean pressed) {
                if (!pressed) {
                    stopRecording(true);
                }
            }

            @Override
            public void onShutterClick() {
                photo.onShutterClick();
            }

            @Override
            public void onShutterLongClick() {
                startRecording();
            }

            @Override
            public void onDisabledTouch() {
            }
        });
        return root;
    }

    /** Records the camera's frames into a clip and its muted twin while the shutter is held. */
    private void startRecording() {
        if (camera == null || recorder != null) {
            return;
        }
        File dir = AppStateUtil.getStorageDir(getActivity(), "video");
        String name = "VID_" + System.currentTimeMillis();
        videoPath = new File(dir, name + ".mp4").getAbsolutePath();
        mutedVideoPath = new File(dir, name + "_mute.mp4").getAbsolutePath();
        recorder = new VideoRecorder();
        try {
            recorder.start(videoPath, mutedVideoPath);
        } catch (IOException e) {
            recorder = null;
            return;
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (recorder != null) {
                    recorder.addFrame(data);
                }
            }
        });
        recordStart = SystemClock.uptimeMillis();
        recordProgress.setProgress(0);
        recordProgress.setVisibility(View.VISIBLE);
        handler.post(progressTick);
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - recordStart;
            recordProgress.setProgress((float) elapsed / MAX_RECORD_MS);
            if (elapsed >= MAX_RECORD_MS) {
                stopRecording(true);
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };

    /** Ends the clip; a kept one opens in the video editor, which deletes both files at the end. */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(progressTick);
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        recorder.stop();
        recorder = null;
        recordProgress.setVisibility(View.INVISIBLE);
        if (!keep) {
            FileUtils.deleteFile(videoPath);
            FileUtils.deleteFile(mutedVideoPath);
            return;
        }
        Bundle args = new Bundle();
        args.putString("video_path_mute", mutedVideoPath);
        args.putString("video_path_unmute", videoPath);
        args.putString("video_material_id", null);
        args.putString("video_filter_flag_id", String.valueOf(preview.getFilterId()));
        ((BaseHostActivity) getActivity()).startFragment(VideoEditorFragment.class, args);
    }

    @Override
    public void onDestroyView() {
        photo.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        stopRecording(false);
        releaseCamera();
        preview.onPause();
        super.onPause();
    }

    /**
     * Opens the front camera, or the first one when there is no front camera; a device without a
     * camera, or a camera another app holds, leaves the preview black.
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = findCamera(info);
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            return;
        }
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        preview.updateSize(size.width, size.height);
        preview.setRotationAndFlip(front);
        faceView.setFrameSize(size.width, size.height);
        faceView.setDisplayOrientation(getDisplayOrientation(info));
        faceView.setMirror(front);
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                faceView.setFaces(faces);
            }
        });
        preview.startRendering(true);
    }

    /** Starts the open camera's preview into the texture of the preview's current surface. */
    private final Runnable startPreview = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            try {
                camera.setPreviewTexture(preview.getInputSurfaceTexture());
            } catch (IOException e) {
                releaseCamera();
                return;
            }
            camera.startPreview();
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        }
    };

    private void releaseCamera() {
        handler.removeCallbacks(startPreview);
        if (camera != null) {
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        faceView.clear();
    }

    private static int findCamera(Camera.CameraInfo info) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        if (count > 0) {
            Camera.getCameraInfo(0, info);
            return 0;
        }
        return -1;
    }

    /**
     * How far the camera image turns to stand upright on the screen as it is held now; a front
     * camera's image is mirrored, so it turns the other way.
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
