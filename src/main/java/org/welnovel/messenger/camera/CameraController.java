package org.welnovel.messenger.camera;

import android.hardware.Camera;

/** The device's cameras. */
public class CameraController {

    private static volatile CameraController instance;

    public static CameraController getInstance() {
        if (instance == null) {
            synchronized (CameraController.class) {
                if (instance == null) {
                    instance = new CameraController();
                }
            }
        }
        return instance;
    }

    /** How many cameras the device has. */
    @SuppressWarnings("deprecation")
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }
}
