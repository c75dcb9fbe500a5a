package com.tencent.funcam.module.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.base.ui.BaseFragment;
import com.tencent.funcam.camerasdk.ui.FaceView;
import com.tencent.funcam.filter.VideoCameraPreview;
import com.tencent.huquw.R;

import java.io.IOException;

/**
 * The camera screen that CameraActivity shows: the live preview with the face frames, the
 * count-down, the recording progress and the shutter. It holds the camera from resume to pause.
 */
public class CameraFragment extends BaseFragment {

    private VideoCameraPreview preview;
    private FaceView faceView;
    private Camera camera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera, container, false);
        preview = (VideoCameraPreview) root.findViewById(R.id.camera_preview);
        faceView = (FaceView) root.findViewById(R.id.face_view);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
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
        try {
            camera.setPreviewTexture(preview.getInputSurfaceTexture());
        } catch (IOException e) {
            releaseCamera();
            return;
        }
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                faceView.setFaces(faces);
            }
        });
        camera.startPreview();
        if (parameters.getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
        preview.startRendering(true);
    }

    private void releaseCamera() {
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
