package org.welnovel.messenger;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.moment.UrlConfig;

/**
 * Where the files of messages, photos and documents live on the device, and the file loads of one
 * account. A file is named by what it is: a photo size by volume and local id, a document by data
 * centre and id, followed by its extension.
 */
public class FileLoader {

    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_AUDIO = 1;
    public static final int MEDIA_DIR_VIDEO = 2;
    public static final int MEDIA_DIR_DOCUMENT = 3;
    public static final int MEDIA_DIR_CACHE = 4;

    private static final int PART_SIZE = 128 * 1024;

    private static final FileLoader[] Instance = new FileLoader[5];

    public final int currentAccount;
    /**
     * The cookie token that file requests over HTTP carry; empty until the server gave one.
     */
    public String mediaToken;

    public static FileLoader getInstance(int num) {
        FileLoader localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader(num);
                }
            }
        }
        return localInstance;
    }

    private final HashMap<String, Integer> loadingFiles = new HashMap<>();
    private final HashMap<String, HttpLoadOperation> httpLoads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FileLoader(int num) {
        currentAccount = num;
    }

    public interface FileUploadDelegate {
        void didUpload(TLRPC.InputFile file, String error);
    }

    private ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    // ------------------------------------------------------------------ loading

    public void loadFile(TLRPC.Document document, boolean force, int cacheType) {
        if (document == null) {
            return;
        }
        loadFile(null, document, document.id, document.size, getAttachFileName(document), getPathToAttach(document, cacheType != 0));
    }

    public void loadFile(TLRPC.PhotoSize photoSize, String ext, int cacheType) {
        if (photoSize == null || photoSize.location == null) {
            return;
        }
        loadFile(photoSize.location, null, photoSize.location.volume_id, photoSize.size, getAttachFileName(photoSize), getPathToAttach(photoSize, cacheType != 0));
    }

    /**
     * Loads the file of a picture's location (a photo size, an avatar) by its volume id.
     */
    public void loadFile(TLRPC.FileLocation location, int size, int cacheType) {
        if (location == null) {
            return;
        }
        loadFile(location, null, location.volume_id, size, getAttachFileName(location), getPathToAttach(location, cacheType != 0));
    }

    /**
     * Downloads the media of a message to its place on the device.
     */
    public void startDownload(TLRPC.Message2 message) {
        if (message == null || message.media == null) {
            return;
        }
        if (message.media.document != null) {
            loadFile(message.media.document, true, 0);
        } else if (message.media.photo != null) {
            loadFile(getClosestPhotoSizeWithSize(message.media.photo.sizes, 1280), null, 0);
        }
    }

    public void cancelLoadFile(TlObject attach) {
        String fileName = getAttachFileName(attach);
        synchronized (loadingFiles) {
            Integer reqId = loadingFiles.remove(fileName);
            if (reqId != null) {
                getConnectionsManager().cancelRequest(reqId, true);
            }
            HttpLoadOperation operation = httpLoads.remove(fileName);
            if (operation != null) {
                operation.cancel();
            }
        }
    }

    /** A message picked on the cloud disk: its file is fetched while it stays picked. */
    public void markMessageSelected(TLRPC.Message2 message) {
        startDownload(message);
    }

    public void unmarkMessageSelected(TLRPC.Message2 message) {
        if (message.media != null && message.media.document != null) {
            cancelFile(message.media.document);
        }
    }

    public void cancelFile(TLRPC.Document document) {
        cancelLoadFile(document);
    }

    public boolean isLoadingFile(String fileName) {
        synchronized (loadingFiles) {
            return loadingFiles.containsKey(fileName);
        }
    }

    /**
     * Fetches a file from the server part by part into a temporary file, which becomes the final
     * file when complete; fileDidLoad(name, file) or fileDidFail(name) tells how it went. When the
     * server's URL config names a media HTTP service, the file comes from there instead.
     */
    private void loadFile(TLRPC.FileLocation location, TLRPC.Document document, long fileId, int size, String fileName, File target) {
        if (target.exists() && target.length() > 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileDidLoad, fileName, target);
            return;
        }
        synchronized (loadingFiles) {
            if (loadingFiles.containsKey(fileName)) {
                return;
            }
            loadingFiles.put(fileName, 0);
        }
        if (!TextUtils.isEmpty(UrlConfig.getInstance().getUserRole())) {
            loadOverHttp(location, document, size, fileName, target);
            return;
        }
        File temp = new File(getDirectory(MEDIA_DIR_CACHE), fileName + ".temp");
        temp.delete();
        requestPart(fileId, 0, size, fileName, temp, target);
    }

    private void requestPart(long fileId, int offset, int size, String fileName, File temp, File target) {
        TLRPC.GetFileRequest req = new TLRPC.GetFileRequest();
        req.id = fileId;
        req.offset = offset;
        req.limit = PART_SIZE;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            synchronized (loadingFiles) {
                if (!loadingFiles.containsKey(fileName)) {
                    return;
                }
            }
            if (error != null) {
                finishLoad(fileName, null);
                return;
            }
            byte[] bytes = ((TLRPC.FilePart) response).bytes;
            try (FileOutputStream out = new FileOutputStream(temp, true)) {
                out.write(bytes);
            } catch (Exception e) {
                FileLog.e(e);
                finishLoad(fileName, null);
                return;
            }
            int loaded = offset + bytes.length;
            if (bytes.length < PART_SIZE || size > 0 && loaded >= size) {
                finishLoad(fileName, moveTempFile(temp, target) ? target : null);
            } else {
                requestPart(fileId, loaded, size, fileName, temp, target);
            }
        });
        synchronized (loadingFiles) {
            if (loadingFiles.containsKey(fileName)) {
                loadingFiles.put(fileName, reqId);
            }
        }
    }

    /**
     * Fetches a file by ranges from the media HTTP service with HttpLoadOperation.
     */
    private void loadOverHttp(TLRPC.FileLocation location, TLRPC.Document document, int size, String fileName, File target) {
        HttpLoadOperation operation = new HttpLoadOperation(currentAccount, location, size, document, target.getParentFile(), getDirectory(MEDIA_DIR_CACHE), null, new HttpDownloadBase.DownloadListener2() {
            @Override
            public void onProgressUpdate(HttpDownloadBase task, float progress) {
                // FileLoader tells only when a file is there or failed.
            }

            @Override
            public void onStatusChanged(HttpDownloadBase task, int status) {
                finishLoad(fileName, null);
            }

            @Override
            public void onFinished(HttpDownloadBase task, File output) {
                finishLoad(fileName, output);
            }
        });
        synchronized (loadingFiles) {
            httpLoads.put(fileName, operation);
        }
        operation.onCancel();
    }

    static boolean moveTempFile(File temp, File target) {
        if (temp.renameTo(target)) {
            return true;
        }
        boolean copied;
        try (InputStream in = new FileInputStream(temp)) {
            copied = copyToFile(in, target, PART_SIZE);
        } catch (Exception e) {
            FileLog.e(e);
            copied = false;
        }
        if (!copied) {
            target.delete();
        }
        temp.delete();
        return copied;
    }

    private void finishLoad(String fileName, File file) {
        synchronized (loadingFiles) {
            loadingFiles.remove(fileName);
            httpLoads.remove(fileName);
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (file != null) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileDidLoad, fileName, file);
            } else {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileDidFail, fileName);
            }
        });
    }

    // ------------------------------------------------------------------ uploading

    /**
     * Sends a local file to the server in parts under a new random id; the delegate gets the
     * uploaded file (or the error text) when the last part is taken.
     */
    public void uploadFile(String path, FileUploadDelegate delegate) {
        File file = new File(path);
        long fileId = random.nextLong();
        int parts = (int) ((file.length() + PART_SIZE - 1) / PART_SIZE);
        uploadPart(file, fileId, 0, Math.max(parts, 1), delegate);
    }

    private void uploadPart(File file, long fileId, int part, int parts, FileUploadDelegate delegate) {
        byte[] bytes;
        try (RandomAccessFile access = new RandomAccessFile(file, "r")) {
            long offset = (long) part * PART_SIZE;
            bytes = new byte[(int) Math.min(PART_SIZE, Math.max(0, access.length() - offset))];
            access.seek(offset);
            access.readFully(bytes);
        } catch (Exception e) {
            FileLog.e(e);
            delegate.didUpload(null, "FILE_READ_ERROR");
            return;
        }
        TLRPC.SaveFilePartRequest req = new TLRPC.SaveFilePartRequest();
        req.file_id = fileId;
        req.file_part = part;
        req.bytes = bytes;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                delegate.didUpload(null, error.text);
            } else if (part + 1 < parts) {
                uploadPart(file, fileId, part + 1, parts, delegate);
            } else {
                TLRPC.InputFile inputFile = new TLRPC.InputFile();
                inputFile.id = fileId;
                inputFile.parts = parts;
                inputFile.name = file.getName();
                delegate.didUpload(inputFile, null);
            }
        });
    }

    public static File getDirectory(int type) {
        File base = AppContextHolder.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = AppContextHolder.getContext().getFilesDir();
        }
        String name;
        switch (type) {
            case MEDIA_DIR_IMAGE:
                name = "Images";
                break;
            case MEDIA_DIR_AUDIO:
                name = "Audio";
                break;
            case MEDIA_DIR_VIDEO:
                name = "Video";
                break;
            case MEDIA_DIR_DOCUMENT:
                name = "Documents";
                break;
            default:
                File cache = AppContextHolder.getContext().getCacheDir();
                cache.mkdirs();
                return cache;
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    public static String getDocumentFileName(TLRPC.Document document) {
        if (document == null) {
            return "";
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.DocumentAttributeFilename && attribute.file_name != null) {
                return attribute.file_name.replaceAll("[\u0001-\u001f<>:\"/\\\\|?*\u007f]+", "").trim();
            }
        }
        return "";
    }

    /**
     * The extension of a document: from its file name, else from its mime type, else empty.
     */
    public static String getDocumentExtension(TLRPC.Document document) {
        String fileName = getDocumentFileName(document);
        int idx = fileName.lastIndexOf('.');
        String ext = null;
        if (idx != -1) {
            ext = fileName.substring(idx + 1);
        }
        if (ext == null || ext.length() == 0) {
            ext = document.mime_type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(document.mime_type) : null;
        }
        return ext != null ? ext.toLowerCase() : "";
    }

    public static String getDocumentFileExtension(TLRPC.Document document) {
        return getDocumentExtension(document);
    }

    /**
     * The name under which a photo size or document is kept: volume_local.jpg, or dc_id.ext.
     */
    public static String getAttachFileName(TlObject attach) {
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            String ext = getDocumentExtension(document);
            return document.dc_id + "_" + document.id + (ext.length() > 0 ? "." + ext : "");
        } else if (attach instanceof TLRPC.PhotoSize) {
            TLRPC.PhotoSize photo = (TLRPC.PhotoSize) attach;
            if (photo.location == null) {
                return "";
            }
            return photo.location.volume_id + "_" + photo.location.local_id + ".jpg";
        } else if (attach instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
            return location.volume_id + "_" + location.local_id + ".jpg";
        }
        return "";
    }

    public static File getPathToAttach(TlObject attach) {
        return getPathToAttach(attach, false);
    }

    /**
     * Where an attachment is kept: photos in the image directory (the cache directory when asked
     * for), documents by kind.
     */
    public static File getPathToAttach(TlObject attach, boolean forceCache) {
        File dir;
        if (forceCache) {
            dir = getDirectory(MEDIA_DIR_CACHE);
        } else if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            if (MessageObject.isVideoDocument(document)) {
                dir = getDirectory(MEDIA_DIR_VIDEO);
            } else if (document.mime_type != null && document.mime_type.startsWith("audio/")) {
                dir = getDirectory(MEDIA_DIR_AUDIO);
            } else {
                dir = getDirectory(MEDIA_DIR_DOCUMENT);
            }
        } else {
            dir = getDirectory(MEDIA_DIR_IMAGE);
        }
        return new File(dir, getAttachFileName(attach));
    }

    public static File getPathToMessage(TLRPC.Message2 message) {
        return getPathToMessage(message, true);
    }

    /**
     * The file of a message's media. A message sent from this device keeps the file it was sent
     * from while that file is there.
     */
    public static File getPathToMessage(TLRPC.Message2 message, boolean useAttachPath) {
        if (message == null) {
            return new File("");
        }
        if (useAttachPath && message.attachPath != null && message.attachPath.length() > 0) {
            File file = new File(message.attachPath);
            if (file.exists()) {
                return file;
            }
        }
        if (message.media != null) {
            if (message.media.document != null) {
                return getPathToAttach(message.media.document);
            } else if (message.media.photo != null && !message.media.photo.sizes.isEmpty()) {
                TLRPC.PhotoSize size = getClosestPhotoSizeWithSize(message.media.photo.sizes, 1280);
                if (size != null) {
                    return getPathToAttach(size);
                }
            }
        }
        return new File("");
    }

    public static File getPathToMessageFile(TLRPC.Message2 message, boolean useAttachPath) {
        return getPathToMessage(message, useAttachPath);
    }

    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        return getClosestPhotoSizeWithSize(sizes, side, false);
    }

    /**
     * The photo size whose longer side is closest to side from above, or the largest one if all
     * are smaller. byMinSide compares the shorter sides instead.
     */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side, boolean byMinSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int lastSide = 0;
        TLRPC.PhotoSize closestObject = null;
        for (int a = 0; a < sizes.size(); a++) {
            TLRPC.PhotoSize obj = sizes.get(a);
            if (obj == null) {
                continue;
            }
            int currentSide = byMinSide ? Math.min(obj.h, obj.w) : Math.max(obj.w, obj.h);
            if (closestObject == null || closestObject instanceof TLRPC.PhotoCachedSize
                    || side > lastSide && lastSide < currentSide || currentSide >= side && currentSide < lastSide) {
                closestObject = obj;
                lastSide = currentSide;
            }
        }
        return closestObject;
    }

    public static TLRPC.PhotoSize getClosestPhotoSizeBySide(ArrayList<TLRPC.PhotoSize> sizes, int side, boolean byMinSide) {
        return getClosestPhotoSizeWithSize(sizes, side, byMinSide);
    }

    public static TLRPC.PhotoSize getClosestPhotoSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        return getClosestPhotoSizeWithSize(sizes, side, false);
    }

    /**
     * The smallest photo size whose longer side reaches side, or null when none does.
     */
    public static TLRPC.PhotoSize findPhotoSizeOrLarger(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        TLRPC.PhotoSize result = null;
        if (sizes == null) {
            return null;
        }
        for (int a = 0; a < sizes.size(); a++) {
            TLRPC.PhotoSize size = sizes.get(a);
            int currentSide = Math.max(size.w, size.h);
            if (currentSide >= side && (result == null || currentSide < Math.max(result.w, result.h))) {
                result = size;
            }
        }
        return result;
    }

    /**
     * The photo size whose longer side is exactly side, else the closest one.
     */
    public static TLRPC.PhotoSize findPhotoSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        if (sizes == null) {
            return null;
        }
        for (int a = 0; a < sizes.size(); a++) {
            TLRPC.PhotoSize size = sizes.get(a);
            if (Math.max(size.w, size.h) == side) {
                return size;
            }
        }
        return getClosestPhotoSizeWithSize(sizes, side);
    }

    /**
     * Tells the media scanner about a file so the gallery shows it.
     */
    public static void scanFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        AppContextHolder.getContext().sendBroadcast(intent);
    }

    /**
     * Copies a stream into a file through a buffer of bufferSize bytes; true when all was copied.
     */
    public static boolean copyToFile(InputStream inputStream, File file, int bufferSize) {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    public static boolean copyStreamToFile(InputStream inputStream, File file, int bufferSize) {
        return copyToFile(inputStream, file, bufferSize);
    }
}
