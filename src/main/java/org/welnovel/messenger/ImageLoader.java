package org.welnovel.messenger;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

/**
 * Decoded images in memory (a cache sized to an eighth of the heap) and the small thumbnails that
 * come inside messages.
 */
public class ImageLoader {

    private static volatile ImageLoader Instance;

    private final LruCache<String, BitmapDrawable> memCache;

    public static ImageLoader getInstance() {
        ImageLoader localInstance = Instance;
        if (localInstance == null) {
            synchronized (ImageLoader.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ImageLoader();
                }
            }
        }
        return localInstance;
    }

    private ImageLoader() {
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64 * 1024 * 1024);
        memCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    public void addToMemCache(BitmapDrawable bitmapDrawable, String key) {
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null || key == null) {
            return;
        }
        memCache.put(key, bitmapDrawable);
    }

    /**
     * Writes the thumbnails that messages carry inline (cached sizes with their bytes) to the
     * cache directory, and lets the messages point at those files instead.
     */
    public static void saveMessagesThumbs(ArrayList<TLRPC.Message2> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (int a = 0; a < messages.size(); a++) {
            TLRPC.Message2 message = messages.get(a);
            if (message.media == null || message.media.photo == null) {
                continue;
            }
            ArrayList<TLRPC.PhotoSize> sizes = message.media.photo.sizes;
            for (int b = 0; b < sizes.size(); b++) {
                TLRPC.PhotoSize size = sizes.get(b);
                if (!(size instanceof TLRPC.PhotoCachedSize) || size.bytes == null || size.bytes.length == 0 || size.location == null) {
                    continue;
                }
                File file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), FileLoader.getAttachFileName(size));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(size.bytes);
                } catch (Exception e) {
                    FileLog.e(e);
                    continue;
                }
                TLRPC.PhotoSize newSize = new TLRPC.TL_photoSize();
                newSize.w = size.w;
                newSize.h = size.h;
                newSize.location = size.location;
                newSize.size = size.bytes.length;
                newSize.type = size.type;
                sizes.set(b, newSize);
            }
        }
    }
}
