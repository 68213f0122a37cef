package org.welnovel.ui.components.qrCode;

import android.hardware.Camera;
import android.os.AsyncTask;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.camera.CameraView;

/**
 * Looks for a QR code in one camera preview frame off the UI thread and hands what it read (or
 * null) back to the camera view on the UI thread.
 */
public class QrDecodeTask extends AsyncTask<Void, Void, QrDecoder> {

    private final Camera camera;
    private final byte[] data;
    private final CameraView cameraView;

    public QrDecodeTask(Camera camera, byte[] data, CameraView cameraView, QrCodeHelper helper) {
        this.camera = camera;
        this.data = data;
        this.cameraView = cameraView;
    }

    /** Starts the decode on the shared pool and returns this task. */
    public QrDecodeTask start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    /** Drops the frame: its result is not handed back. */
    public void cancel() {
        cancel(true);
    }

    @Override
    protected QrDecoder doInBackground(Void... voids) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            return cameraView.decodeQrCode(data, size.width, size.height, false);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(QrDecoder result) {
        cameraView.handleQrResult(result);
    }
}
