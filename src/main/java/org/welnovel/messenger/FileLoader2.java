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

    /**
     * An automatic download preset of one network type: per kind of chat (contacts, private chats,
     * groups, channels) the media bit mask that loads by itself, the size limit per kind of media
     * (at maskToIndex of its bit) and whether automatic download is on at all.
     */
    public static class Preset {
        public int[] mask = new int[4];
        public long[] sizes = new long[6];
        public boolean enabled;

        public Preset(int mask, long photoSize, long videoSize, long documentSize, boolean enabled) {
            for (int a = 0; a < this.mask.length; a++) {
                this.mask[a] = mask;
            }
            sizes[maskToIndex(1)] = photoSize;
            sizes[maskToIndex(2)] = 512 * 1024;
            sizes[maskToIndex(4)] = videoSize;
            sizes[maskToIndex(8)] = documentSize;
            sizes[maskToIndex(16)] = documentSize;
            sizes[maskToIndex(32)] = videoSize;
            this.enabled = enabled;
        }

        /** The preset kept as text (masks, sizes, enabled flag, separated by "_"); the default where it is missing or malformed. */
        public Preset(String text, Preset defaults) {
            this(defaults.mask[0], defaults.sizes[0], defaults.sizes[2], defaults.sizes[3], defaults.enabled);
            System.arraycopy(defaults.mask, 0, mask, 0, mask.length);
            System.arraycopy(defaults.sizes, 0, sizes, 0, sizes.length);
            if (text == null) {
                return;
            }
            String[] parts = text.split("_");
            if (parts.length != mask.length + sizes.length + 1) {
                return;
            }
            try {
                for (int a = 0; a < mask.length; a++) {
                    mask[a] = Integer.parseInt(parts[a]);
                }
                for (int a = 0; a < sizes.length; a++) {
                    sizes[a] = Long.parseLong(parts[mask.length + a]);
                }
                enabled = "1".equals(parts[parts.length - 1]);
            } catch (NumberFormatException e) {
                FileLog.e(e);
                System.arraycopy(defaults.mask, 0, mask, 0, mask.length);
                System.arraycopy(defaults.sizes, 0, sizes, 0, sizes.length);
            }
        }

        /** All the kinds of media this preset loads in any kind of chat, or 0 when it is off. */
        public int getMask() {
            if (!enabled) {
                return 0;
            }
            int result = 0;
            for (int value : mask) {
                result |= value;
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (int value : mask) {
                builder.append(value).append('_');
            }
            for (long size : sizes) {
                builder.append(size).append('_');
            }
            return builder.append(enabled ? 1 : 0).toString();
        }
    }

    /** The index of a media bit (1 photo, 2 voice, 4 video, 8 document, 16 music, 32 gif) in a preset's sizes. */
    public static int maskToIndex(int mask) {
        return Integer.numberOfTrailingZeros(mask);
    }
}
