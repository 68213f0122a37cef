package org.welnovel.messenger.camera;

import java.util.ArrayList;

/** One camera of the device: its id, whether it faces the user, and the sizes it can give. */
public class CameraInfo {

    public final int cameraId;
    /** Non-zero for a camera that faces the user. */
    public final int frontCamera;
    final ArrayList<Resolution> previewSizes = new ArrayList<>();
    final ArrayList<Resolution> pictureSizes = new ArrayList<>();

    public CameraInfo(int cameraId, int frontCamera) {
        this.cameraId = cameraId;
        this.frontCamera = frontCamera;
    }

    public ArrayList<Resolution> getPreviewSizes() {
        return previewSizes;
    }

    public ArrayList<Resolution> getPictureSizes() {
        return pictureSizes;
    }
}
