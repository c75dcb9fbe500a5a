package com.tencent.funcam;

import android.hardware.Camera;

/**
 * The device's camera set-up, read once at start: which camera ids face back and front.
 */
public class CameraConfigManager {
    private static final CameraConfigManager sInstance = new CameraConfigManager();

    private int backCameraId = -1;
    private int frontCameraId = -1;

    public static CameraConfigManager getInstance() {
        return sInstance;
    }

    public void init() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = Camera.getNumberOfCameras() - 1; id >= 0; id--) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = id;
            } else {
                backCameraId = id;
            }
        }
    }
}
