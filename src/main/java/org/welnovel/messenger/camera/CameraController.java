package org.welnovel.messenger.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.DispatchQueue;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.NotificationCenter;

/**
 * The device's cameras: the list of them with their sizes, and the sessions opened on them. The
 * camera calls run on one camera thread; callers hear back on the UI thread.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    private static volatile CameraController instance;

    private final DispatchQueue cameraThread = new DispatchQueue("cameraQueue");
    private volatile ArrayList<CameraInfo> cameras;
    private boolean loadingCameras;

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
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Reads the cameras and their sizes once, on the camera thread; cameraInitialized is posted
     * (global) when the list is there.
     */
    public void chooseCamera() {
        if (cameras != null || loadingCameras) {
            return;
        }
        loadingCameras = true;
        cameraThread.postRunnable(() -> {
            ArrayList<CameraInfo> result = new ArrayList<>();
            try {
                int count = getCameraCount();
                for (int a = 0; a < count; a++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(a, info);
                    CameraInfo cameraInfo = new CameraInfo(a, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0);
                    Camera camera = Camera.open(a);
                    try {
                        Camera.Parameters params = camera.getParameters();
                        for (Camera.Size size : params.getSupportedPreviewSizes()) {
                            cameraInfo.previewSizes.add(new Resolution(size.width, size.height));
                        }
                        for (Camera.Size size : params.getSupportedPictureSizes()) {
                            cameraInfo.pictureSizes.add(new Resolution(size.width, size.height));
                        }
                    } finally {
                        camera.release();
                    }
                    result.add(cameraInfo);
                }
            } catch (Exception e) {
                FileLog.error(e);
            }
            AndroidUtilities.runOnUIThread(() -> {
                cameras = result.isEmpty() ? null : result;
                loadingCameras = false;
                if (!result.isEmpty()) {
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.cameraInitialized);
                    if (initListener != null) {
                        initListener.onInitialized();
                    }
                }
            });
        });
    }

    /** True once the cameras are read and there is at least one. */
    public boolean isCameraAvailable() {
        ArrayList<CameraInfo> list = cameras;
        return list != null && !list.isEmpty();
    }

    public ArrayList<CameraInfo> getCameras() {
        return cameras;
    }

    /**
     * The size of the aspect ratio (within 1%) closest above width x height, else the largest
     * of that ratio, else the first size.
     */
    public static Resolution chooseSize(List<Resolution> choices, int width, int height, Resolution aspectRatio) {
        Resolution bigEnough = null;
        Resolution biggest = null;
        float ratio = aspectRatio.width / (float) aspectRatio.height;
        for (Resolution option : choices) {
            float optionRatio = option.width / (float) option.height;
            if (Math.abs(optionRatio - ratio) > ratio * 0.01f) {
                continue;
            }
            if (option.width >= width && option.height >= height
                    && (bigEnough == null || option.width * option.height < bigEnough.width * bigEnough.height)) {
                bigEnough = option;
            }
            if (biggest == null || option.width * option.height > biggest.width * biggest.height) {
                biggest = option;
            }
        }
        if (bigEnough != null) {
            return bigEnough;
        }
        if (biggest != null) {
            return biggest;
        }
        return choices.isEmpty() ? new Resolution(width, height) : choices.get(0);
    }

    /**
     * Opens the session's camera on the texture and configures it; then, on the UI thread,
     * prestarted (which starts the preview) and started run.
     */
    public void openSession(CameraSession session, SurfaceTexture texture, Runnable prestarted, Runnable started) {
        cameraThread.postRunnable(() -> {
            try {
                Camera camera = Camera.open(session.cameraInfo.cameraId);
                session.cameraHolder.camera = camera;
                camera.setPreviewTexture(texture);
                session.configure();
            } catch (Exception e) {
                FileLog.error(e);
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (prestarted != null) {
                    prestarted.run();
                }
                if (started != null) {
                    started.run();
                }
            });
        });
    }

    /**
     * Stops and releases the session's camera on the camera thread; beforeDestroy runs there
     * first. With a semaphore the caller waits until the camera is released.
     */
    public void closeSession(CameraSession session, Semaphore semaphore, Runnable beforeDestroy) {
        if (session == null) {
            return;
        }
        cameraThread.postRunnable(() -> {
            if (beforeDestroy != null) {
                beforeDestroy.run();
            }
            Camera camera = session.cameraHolder.camera;
            session.cameraHolder.camera = null;
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
            if (semaphore != null) {
                semaphore.release();
            }
        });
        if (semaphore != null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                FileLog.error(e);
            }
        }
    }

    /** Hears whether the cameras could be read. */
    public interface OnInitListener {
        void onInitialized();

        void onPermissionDenied();
    }

    /** Hears a finished recording with its first frame (null when none could be read). */
    public interface CaptureCallback {
        void onCaptured(Bitmap thumb);
    }

    private OnInitListener initListener;
    private MediaRecorder recorder;
    private String recordPath;
    private CaptureCallback recordCallback;

    public void setInitListener(OnInitListener listener) {
        initListener = listener;
    }

    /** Reads the cameras (chooseCamera) when the camera permission is held; else tells the listener. */
    public void initCamera() {
        if (ApplicationLoader.appContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (initListener != null) {
                initListener.onPermissionDenied();
            }
            return;
        }
        if (isCameraAvailable()) {
            if (initListener != null) {
                initListener.onInitialized();
            }
            return;
        }
        chooseCamera();
    }

    public boolean isCameraInitialized() {
        return isCameraAvailable();
    }

    /** The same as chooseCamera, under the name the capture screen uses. */
    public void openCamera() {
        chooseCamera();
    }

    public boolean isAvailable() {
        return isCameraAvailable();
    }

    public void startPreview(CameraSession session) {
        if (session == null) {
            return;
        }
        cameraThread.postRunnable(session::startPreview);
    }

    /**
     * Takes a picture into path; the callback runs on the UI thread once the file is written.
     * False when the session has no open camera.
     */
    public boolean takePicture(File path, CameraSession session, Runnable callback) {
        if (session == null || session.cameraHolder.camera == null) {
            return false;
        }
        try {
            session.cameraHolder.camera.takePicture(null, null, (data, camera) -> {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(data);
                } catch (Exception e) {
                    FileLog.error(e);
                }
                if (callback != null) {
                    AndroidUtilities.runOnUIThread(callback);
                }
            });
            return true;
        } catch (Exception e) {
            FileLog.error(e);
            return false;
        }
    }

    /**
     * Records video with sound into path from the session's camera; onStart runs on the UI thread
     * once recording runs, the callback gets the first frame when it stops.
     */
    public void startRecording(CameraSession session, File path, CaptureCallback callback, Runnable onStart, boolean mirror) {
        startRecording(session, path, callback, onStart, null);
    }

    private void startRecording(CameraSession session, File path, CaptureCallback callback, Runnable onStart, ErrorCallback onError) {
        if (session == null) {
            return;
        }
        cameraThread.postRunnable(() -> {
            Camera camera = session.cameraHolder.camera;
            if (camera == null) {
                return;
            }
            MediaRecorder mediaRecorder = null;
            try {
                camera.unlock();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setOrientationHint(session.getOrientation());
                mediaRecorder.setOutputFile(path.getAbsolutePath());
                mediaRecorder.prepare();
                mediaRecorder.start();
                recorder = mediaRecorder;
                recordPath = path.getAbsolutePath();
                recordCallback = callback;
                if (onStart != null) {
                    AndroidUtilities.runOnUIThread(onStart);
                }
            } catch (Exception e) {
                FileLog.error(e);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                try {
                    camera.lock();
                } catch (Exception ignore) {
                }
                if (onError != null) {
                    AndroidUtilities.runOnUIThread(() -> onError.onError(1));
                }
            }
        });
    }

    /** Hears a recording that could not start (error 1). */
    public interface ErrorCallback {
        void onError(int error);
    }

    /**
     * startRecording for the chat camera, whose error callback is told when the recording cannot
     * start; the proximity reading (objectNear) changes nothing in the recording.
     */
    public void recordVideo(CameraSession session, File path, CaptureCallback callback, Runnable onStart, ErrorCallback onError, boolean mirror, boolean objectNear) {
        startRecording(session, path, callback, onStart, onError);
    }

    /** startRecording under the name the attach camera uses. */
    public void recordVideo(CameraSession session, File path, CaptureCallback callback, Runnable onStart, boolean mirror) {
        startRecording(session, path, callback, onStart, mirror);
    }

    /**
     * Stops the recording; unless abandoned the callback gets the video's first frame. The
     * preview goes on.
     */
    public void stopRecording(CameraSession session, boolean abandon) {
        cameraThread.postRunnable(() -> {
            MediaRecorder mediaRecorder = recorder;
            recorder = null;
            CaptureCallback callback = recordCallback;
            recordCallback = null;
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    FileLog.error(e);
                }
                mediaRecorder.release();
            }
            if (session != null && session.cameraHolder.camera != null) {
                try {
                    session.cameraHolder.camera.lock();
                    session.cameraHolder.camera.startPreview();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
            if (!abandon && callback != null && recordPath != null) {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(recordPath, MediaStore.Video.Thumbnails.MINI_KIND);
                AndroidUtilities.runOnUIThread(() -> callback.onCaptured(thumb));
            }
        });
    }

    public void stopVideoRecording(CameraSession session, boolean abandon) {
        stopRecording(session, abandon);
    }

    /** Drops a capture that was kept for preview: any recording ends unused and the preview goes on. */
    public void cancelCapture(CameraSession session) {
        stopRecording(session, true);
    }
}
