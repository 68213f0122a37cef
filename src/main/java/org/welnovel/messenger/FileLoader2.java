package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks the file loads of one account and the observers waiting for them.
 */
public class FileLoader2 {

    private static final FileLoader2[] Instance = new FileLoader2[5];

    public final int currentAccount;

    public static FileLoader2 getInstance(int num) {
        FileLoader2 localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader2.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader2(num);
                }
            }
        }
        return localInstance;
    }

    private FileLoader2(int num) {
        currentAccount = num;
    }

    /**
     * A view waiting on a file's download or upload. Its tag (generateObserverTag) tells the
     * observers of one file apart.
     */
    public interface FileDownloadListener {
        void onDownloadFailed(String fileName, boolean canceled);

        void onDownloadSuccess(String fileName);

        void onDownloadProgress(String fileName, float progress);

        void onUploadProgress(String fileName, float progress, boolean isEncrypted);

        int getObserverTag();
    }

    /** The observers of each file being loaded, by file name. */
    private final HashMap<String, ArrayList<FileDownloadListener>> loadingFileObservers = new HashMap<>();
    private int lastObserverTag = 0;

    public int generateObserverTag() {
        return lastObserverTag++;
    }

    /** Drops the observer from every file it waits on; a file left with none is no longer watched. */
    public void removeLoadingFileObserver(FileDownloadListener observer) {
        Iterator<ArrayList<FileDownloadListener>> iterator = loadingFileObservers.values().iterator();
        while (iterator.hasNext()) {
            ArrayList<FileDownloadListener> observers = iterator.next();
            observers.remove(observer);
            if (observers.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /** How many files are being loaded with someone waiting on them. */
    public int getCurrentLoadingCount() {
        return loadingFileObservers.size();
    }
}
