package org.welnovel.messenger;

/**
 * Local media of the device: gallery albums, audio entries, and whether a voice recording is on.
 */
public class MediaController {

    private static volatile MediaController Instance;
    private static volatile boolean recordingActive;

    public static MediaController getInstance() {
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    public static void setRecordingActive(boolean active) {
        recordingActive = active;
    }
}
