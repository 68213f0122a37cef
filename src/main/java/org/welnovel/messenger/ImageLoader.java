/*
 * Receivers enter through loadImageForImageReceiver, which calls load for the thumb and then for
 * the picture. load answers from memCache synchronously, decodes inline bytes or gallery
 * thumbnails straight on imageLoadQueue, or decodes a file already present. Otherwise it files a
 * Load under the file name in waitingForFile, subscribes the receiver's account to file notices
 * and starts the fetch. A finished file comes back through didReceivedNotification or loadHttpFile
 * into fileDidLoad, which hands each waiting Load to decode; decode passes its drawable to
 * deliver, which caches still bitmaps and sets the result on the receiver on the UI thread.
 */
package org.welnovel.messenger;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.components.AnimatedFileDrawable;

/**
 * Decoded images in memory (a cache sized to an eighth of the heap) and the small thumbnails that
 * come inside messages. Image receivers ask it for their picture and its thumb: what is in memory
 * comes at once; a file on the device is decoded on the image queue; a file of the server is
 * first loaded by FileLoader (TL file parts), an http(s) address over HTTP into the cache
 * directory. Each result goes to the receivers still waiting for its key, on the UI thread.
 */
public class ImageLoader implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Volatile so that the double-checked getInstance never sees a partly built object.
     */
    private static volatile ImageLoader Instance;

    /**
     * Capacity is in bytes; see sizeOf in the constructor.
     */
    private final LruCache<String, BitmapDrawable> memCache;
    /**
     * There is no sizeOf override, so the limit of 20 counts entries, not bytes.
     */
    private final LruCache<String, BitmapDrawable> blurCache = new LruCache<>(20);
    /**
     * Maps a key to its number of users. Only incrementUseCount and decrementUseCount touch it;
     * memCache eviction does not consult it.
     */
    private final HashMap<String, Integer> useCounts = new HashMap<>();
    /** File name (as FileLoader names it, or the cache file of an address) → the loads waiting for it. */
    private final HashMap<String, ArrayList<Load>> waitingForFile = new HashMap<>();
    /**
     * Accounts whose NotificationCenter already has this object as an observer, so observe
     * registers each account once.
     */
    private final HashSet<Integer> observedAccounts = new HashSet<>();
    /**
     * File names whose HTTP fetch is in flight; a second request for the same name only queues its
     * Load.
     */
    private final HashSet<String> httpLoading = new HashSet<>();
    /**
     * Decodes run here, apart from downloads on httpQueue, so a slow server does not hold back the
     * decoding of files already on disk.
     */
    private final DispatchQueue imageLoadQueue = new DispatchQueue("imageLoadQueue");
    private final DispatchQueue httpQueue = new DispatchQueue("imageHttpQueue");

    /** One picture a receiver waits for: its key, and whether it is the receiver's thumb. */
    private static class Load {
        final ImageReceiver receiver;
        final String key;
        /**
         * A size filter such as "100_100", which decode reads as a width and height in dp.
         */
        final String filter;
        /**
         * Passed to setImageBitmapByKey so the receiver knows which slot the result fills.
         */
        final boolean thumb;
        /**
         * load sets this for GIF or video documents and for local .gif or .mp4 paths; it makes
         * decode try an AnimatedFileDrawable first.
         */
        final boolean animated;

        Load(ImageReceiver receiver, String key, String filter, boolean thumb, boolean animated) {
            this.receiver = receiver;
            this.key = key;
            this.filter = filter;
            this.thumb = thumb;
            this.animated = animated;
        }
    }

    public static ImageLoader getInstance() {
        // The fast path reads the volatile field once into a local. The second check under the
        // lock keeps a racing thread from building a second instance.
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
        // An eighth of the heap limit, capped at 64 MiB: a 256 MiB heap gives 32 MiB, and a 1 GiB
        // heap gives 128 MiB, which is cut to 64.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64 * 1024 * 1024);
        memCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // The byte count matches the byte-sized capacity; a drawable without a bitmap
                // still counts as 1.
                return bitmap != null ? bitmap.getByteCount() : 1;
            }
        };
    }

    public void addToMemCache(BitmapDrawable bitmapDrawable, String key) {
        // A null drawable, bitmap or key is ignored; an existing entry under the key is replaced.
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null || key == null) {
            return;
        }
        memCache.put(key, bitmapDrawable);
    }

    public void removeImage(String key) {
        if (key != null) {
            memCache.remove(key);
        }
    }

    public boolean isInMemCache(String key, boolean animated) {
        return key != null && memCache.get(key) != null;
    }

    public boolean isInCache(String key) {
        return isInMemCache(key, false);
    }

    public void incrementUseCount(String key) {
        if (key == null) {
            return;
        }
        // A key seen for the first time starts at 1.
        Integer count = useCounts.get(key);
        useCounts.put(key, count == null ? 1 : count + 1);
    }

    /**
     * One user fewer of the picture under the key; true when nobody uses it any more.
     */
    public boolean decrementUseCount(String key) {
        // A key that was never counted reports unused at once. A count of 2 drops to 1 and returns
        // false; a count of 1 is removed and returns true.
        Integer count = useCounts.get(key);
        if (count == null) {
            return true;
        }
        if (count <= 1) {
            useCounts.remove(key);
            return true;
        }
        useCounts.put(key, count - 1);
        return false;
    }

    public BitmapDrawable getBlurredDrawable(String key) {
        return key != null ? blurCache.get(key) : null;
    }

    public void putBlurredDrawable(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            blurCache.put(key, drawable);
        }
    }

    // ------------------------------------------------------------------ receivers

    /**
     * Starts the loads of the picture and the thumb the receiver now shows (its keys and
     * locations), dropping what it waited for before.
     */
    public void loadImageForImageReceiver(ImageReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // Cancels first, so a reused receiver never gets results for keys it showed before.
        cancelLoadingForImageReceiver(receiver, 0);
        if (receiver.getThumbKey() != null) {
            // The thumb is always requested with cacheType 1 and no address or extension. It is
            // requested before the main picture, so a thumb from memory is set first.
            load(receiver, receiver.getThumbKey(), receiver.getThumbLocation(), null, receiver.getThumbFilter(), null, 1, true);
        }
        if (receiver.getKey() != null) {
            load(receiver, receiver.getKey(), receiver.getImageLocation(), receiver.getHttpUrl(), receiver.getFilter(), receiver.getExt(), receiver.getCacheType(), false);
        }
    }

    /**
     * The receiver waits for nothing more: its pending loads give their results to no one (the
     * files themselves still load, for the cache).
     */
    public void cancelLoadingForImageReceiver(ImageReceiver receiver, int type) {
        // Lists left empty stay in the map until their file loads or fails.
        for (ArrayList<Load> loads : waitingForFile.values()) {
            for (Iterator<Load> it = loads.iterator(); it.hasNext(); ) {
                if (it.next().receiver == receiver) {
                    it.remove();
                }
            }
        }
    }

    /**
     * FileLoader fetches every file at once, so a priority only orders the decodes: the loads of
     * a receiver with a higher priority than the others waiting for the same file go first.
     */
    public void changeFileLoadingPriority(ImageReceiver receiver) {
        // Applies to every file this receiver waits for.
        for (ArrayList<Load> loads : waitingForFile.values()) {
            ArrayList<Load> mine = new ArrayList<>();
            for (Iterator<Load> it = loads.iterator(); it.hasNext(); ) {
                Load load = it.next();
                if (load.receiver == receiver) {
                    mine.add(load);
                    it.remove();
                }
            }
            int index = 0;
            // Stops at the first load whose receiver ranks lower. With waiting priorities [3, 1]
            // and this receiver at 2, its loads go in at index 1, giving [3, own, 1]. Loads of
            // equal priority keep their place ahead.
            while (index < loads.size() && loads.get(index).receiver.getFileLoadingPriority() >= receiver.getFileLoadingPriority()) {
                index++;
            }
            loads.addAll(index, mine);
        }
    }

    private void load(ImageReceiver receiver, String key, TlObject location, String httpUrl, String filter, String ext, int cacheType, boolean thumb) {
        BitmapDrawable cached = memCache.get(key);
        // A recycled bitmap in the cache counts as a miss and is loaded again. A hit is set
        // synchronously with the last flag true, unlike the false that deliver passes.
        if (cached != null && cached.getBitmap() != null && !cached.getBitmap().isRecycled()) {
            receiver.setImageBitmapByKey(cached, key, thumb, true);
            return;
        }
        // Inline bytes are decoded on the queue with no file and no entry in waitingForFile, so
        // cancelling the receiver does not stop this delivery.
        if (location instanceof ApiTypes.MediaSvg) {
            byte[] bytes = ((ApiTypes.MediaSvg) location).bytes;
            Load load = new Load(receiver, key, filter, thumb, false);
            imageLoadQueue.postRunnable(() -> {
                Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                deliver(load, bitmap != null ? new BitmapDrawable(null, bitmap) : null);
            });
            return;
        }
        // A web document is fetched by its url through the http branch below.
        if (location instanceof TLRPC.TL_webDocument) {
            httpUrl = ((TLRPC.TL_webDocument) location).url;
            location = null;
        }
        boolean animated = false;
        File file;
        String fileName;
        Runnable fetch = null;
        int account = receiver.getCurrentAccount();
        if (location instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation fileLocation = (TLRPC.FileLocation) location;
            // Any non-zero cacheType asks for the cache path.
            file = FileLoader.getPathToAttach(fileLocation, cacheType != 0);
            fileName = FileLoader.getAttachFileName(fileLocation);
            // Thumbs load with size 0; the main picture passes the receiver's size.
            int size = thumb ? 0 : receiver.getSize();
            fetch = () -> FileLoader.getInstance(account).loadFile(fileLocation, size, cacheType);
        } else if (location instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) location;
            file = FileLoader.getPathToAttach(document, cacheType != 0);
            fileName = FileLoader.getAttachFileName(document);
            // GIF and video documents are decoded as animations.
            animated = "image/gif".equals(document.mime_type) || MessageObject.isVideoDocument(document);
            fetch = () -> FileLoader.getInstance(account).loadFile(document, true, cacheType);
        } else if (httpUrl != null && (httpUrl.startsWith("http://") || httpUrl.startsWith("https://"))) {
            String url = httpUrl;
            fileName = Utilities.MD5(url) + "." + getHttpUrlExtension(url, ext != null ? ext : "jpg");
            file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), fileName);
            File target = file;
            fetch = () -> loadHttpFile(url, fileName, target);
        } else if (httpUrl != null && (httpUrl.startsWith("thumb://") || httpUrl.startsWith("vthumb://"))) {
            Load load = new Load(receiver, key, filter, thumb, false);
            String url = httpUrl;
            // Gallery thumbnails skip the file path and the waiting list, like inline bytes.
            imageLoadQueue.postRunnable(() -> {
                Bitmap bitmap = loadMediaThumb(url);
                deliver(load, bitmap != null ? new BitmapDrawable(null, bitmap) : null);
            });
            return;
        } else if (httpUrl != null) {
            file = new File(httpUrl.startsWith("file://") ? httpUrl.substring(7) : httpUrl);
            fileName = file.getAbsolutePath();
            animated = httpUrl.endsWith(".gif") || httpUrl.endsWith(".mp4");
        } else {
            return;
        }
        Load load = new Load(receiver, key, filter, thumb, animated);
        // An empty file counts as absent, so a zero-length leftover is fetched again.
        if (file.exists() && file.length() > 0) {
            decode(load, file);
            return;
        }
        if (fetch == null) {
            return;
        }
        ArrayList<Load> loads = waitingForFile.get(fileName);
        if (loads == null) {
            loads = new ArrayList<>();
            waitingForFile.put(fileName, loads);
        }
        // The Load is registered and the account observed before fetch runs, so a completion
        // notice for this file finds its waiting list.
        loads.add(load);
        observe(account);
        fetch.run();
    }

    private void observe(int account) {
        // HashSet.add returns false when the account is already present, so each account
        // subscribes once.
        if (observedAccounts.add(account)) {
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileDidLoad);
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileDidFail);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // args[0] is the file name under which the loads were filed, and args[1] is the finished
        // file.
        if (id == NotificationCenter.fileDidLoad) {
            fileDidLoad((String) args[0], (File) args[1]);
        } else if (id == NotificationCenter.fileDidFail) {
            // A failure drops every Load waiting for the name; those receivers get nothing until
            // they ask again.
            waitingForFile.remove((String) args[0]);
        }
    }

    private void fileDidLoad(String fileName, File file) {
        // Removing the list first means each Load is decoded once, even if the name is reported
        // again. Names that nobody waits for are ignored.
        ArrayList<Load> loads = waitingForFile.remove(fileName);
        if (loads == null) {
            return;
        }
        for (int a = 0; a < loads.size(); a++) {
            decode(loads.get(a), file);
        }
    }

    /**
     * Decodes the file on the image queue: an animated file becomes an animation, anything else
     * a bitmap no larger than the filter's size ("100_100" is 100 by 100 dp) needs.
     */
    private void decode(Load load, File file) {
        imageLoadQueue.postRunnable(() -> {
            Drawable drawable = null;
            // An animation that reports width 0 is recycled, and the file falls back to bitmap
            // decoding.
            if (load.animated) {
                AnimatedFileDrawable animation = new AnimatedFileDrawable(file);
                if (animation.getIntrinsicWidth() > 0) {
                    drawable = animation;
                } else {
                    animation.recycle();
                }
            }
            if (drawable == null) {
                float w = 0;
                float h = 0;
                if (load.filter != null) {
                    // The filter "100_100" on a density-2 screen gives 200 by 200 pixels; any
                    // parts after the second are ignored.
                    String[] args = load.filter.split("_");
                    if (args.length >= 2) {
                        try {
                            w = Float.parseFloat(args[0]) * AndroidUtilities.density;
                            h = Float.parseFloat(args[1]) * AndroidUtilities.density;
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
                // Missing, unparsable, zero or negative sizes fall back to 1280 by 1280.
                if (w <= 0 || h <= 0) {
                    w = h = 1280;
                }
                // With useMaxScale false, the sample stays small enough that the bitmap still
                // covers the target size.
                Bitmap bitmap = loadBitmap(file.getAbsolutePath(), null, w, h, false);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(null, bitmap);
                }
            }
            deliver(load, drawable);
        });
    }

    private void deliver(Load load, Drawable drawable) {
        // A failed decode is silent, and the receiver keeps what it had.
        if (drawable == null) {
            return;
        }
        AndroidUtilities.runOnUIThread(() -> {
            // Animations are not put into memCache.
            if (drawable instanceof BitmapDrawable && !(drawable instanceof AnimatedFileDrawable)) {
                // The bitmap is cached on the UI thread before the receiver is set.
                addToMemCache((BitmapDrawable) drawable, load.key);
            }
            load.receiver.setImageBitmapByKey(drawable, load.key, load.thumb, false);
        });
    }

    /**
     * Fetches an address into the cache file, then hands it to the loads waiting for it as a
     * loaded file; a failed fetch drops them.
     */
    private void loadHttpFile(String url, String fileName, File target) {
        // add returns false when this name is already being fetched. The caller's Load is already
        // in waitingForFile, so it gets the same result.
        if (!httpLoading.add(fileName)) {
            return;
        }
        httpQueue.postRunnable(() -> {
            // The download goes into a .temp file that is then renamed, so load's
            // exists-and-non-empty check never sees a partial file.
            File temp = new File(target.getAbsolutePath() + ".temp");
            boolean done = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                // Integer division accepts only 2xx codes: 200/100 and 206/100 both give 2.
                if (connection.getResponseCode() / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        // done is true only when both the copy and the rename succeed.
                        done = FileLoader.copyToFile(in, temp, 64 * 1024) && temp.renameTo(target);
                    }
                }
            } catch (Exception e) {
                FileLog.e(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            boolean loaded = done;
            // State changes go back through the UI thread. The name leaves httpLoading before
            // delivery, so a later request may fetch it again.
            AndroidUtilities.runOnUIThread(() -> {
                httpLoading.remove(fileName);
                if (loaded) {
                    fileDidLoad(fileName, target);
                } else {
                    waitingForFile.remove(fileName);
                }
            });
        });
    }

    /**
     * The gallery's own thumbnail of a picture ("thumb://bucket:id") or a video ("vthumb://bucket:id").
     */
    private static Bitmap loadMediaThumb(String url) {
        try {
            long id = Long.parseLong(url.substring(url.lastIndexOf(':') + 1));
            ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
            // Videos and pictures each use their own MediaStore thumbnails at MINI_KIND.
            if (url.startsWith("vthumb://")) {
                return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Throwable e) {
            FileLog.e(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ bitmaps

    /**
     * The extension of the address's last path part ("a/b.webp?x=1" gives "webp"), or the given
     * default when it has none.
     */
    public static String getHttpUrlExtension(String url, String defaultExt) {
        // The query is not part of the last path segment, so it never ends up in the extension.
        String last = Uri.parse(url).getLastPathSegment();
        if (last != null) {
            int idx = last.lastIndexOf('.');
            // A dot at the very end gives no extension: "name." returns the default.
            if (idx != -1 && idx < last.length() - 1) {
                String ext = last.substring(idx + 1);
                // Longer endings are rejected: "photo.jpeg" gives "jpeg", while "page.download"
                // gives the default.
                if (ext.length() <= 4) {
                    return ext;
                }
            }
        }
        return defaultExt;
    }

    /**
     * Decodes a picture file (or content address) sampled down by powers of two to about the
     * given size: the largest that still covers it, or with useMaxScale the first that fits in it.
     */
    public static Bitmap loadBitmap(String path, Uri uri, float maxWidth, float maxHeight, boolean useMaxScale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; a file that cannot be read gives 0 and then
        // null.
        options.inJustDecodeBounds = true;
        decode(path, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scaleW = options.outWidth / maxWidth;
        float scaleH = options.outHeight / maxHeight;
        // For 4000×3000 into 1280×1280 the ratios are 3.125 and 2.34. Without useMaxScale the
        // smaller ratio, 2.34, is used; with it, 3.125. Both give sample 2 and a 2000×1500 bitmap.
        float scale = useMaxScale ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
        int sample = 1;
        // sample is the largest power of two not above the scale, and 1 for scales under 2, so the
        // image is never enlarged.
        while (sample * 2 <= scale) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, uri, options);
    }

    private static Bitmap decode(String path, Uri uri, BitmapFactory.Options options) {
        if (path == null && uri == null) {
            return null;
        }
        // A path wins over a uri when both are given. Any exception is logged and yields null; in
        // the bounds pass BitmapFactory returns null anyway and reports the size through options.
        try (InputStream in = path != null ? new FileInputStream(path) : AppContextHolder.getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * A JPEG copy of the bitmap fitted into the given size, saved in the cache directory, as the
     * photo size that names it; with cache, its bytes also travel inside the size.
     */
    public static TLRPC.PhotoSize scaleBitmap(String tag, Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache) {
        if (bitmap == null) {
            return null;
        }
        // Never below 1, so a bitmap is only ever shrunk. For example, 1000×500 into 90×90 gives a
        // scale of 11.1 and a 90×45 bitmap of type "s".
        float scale = Math.max(1f, Math.max(bitmap.getWidth() / maxWidth, bitmap.getHeight() / maxHeight));
        // Math.max keeps each side at least one pixel.
        int w = Math.max(1, (int) (bitmap.getWidth() / scale));
        int h = Math.max(1, (int) (bitmap.getHeight() / scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        TLRPC.PhotoSize size = cache ? new TLRPC.PhotoCachedSize() : new TLRPC.TL_photoSize();
        size.type = w <= 100 && h <= 100 ? "s" : "m";
        size.w = w;
        size.h = h;
        size.location = new TLRPC.TL_fileLocation();
        // The file path comes from this location through getPathToAttach, so the random local_id
        // picks a new file on each call.
        size.location.volume_id = Integer.MIN_VALUE;
        size.location.local_id = Utilities.random.nextInt(Integer.MAX_VALUE);
        File file = FileLoader.getPathToAttach(size.location, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            FileLog.e(tag, e);
            return null;
        } finally {
            // createScaledBitmap can return the source itself when the size is unchanged; that
            // bitmap belongs to the caller and is not recycled.
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
        // Read after the stream is closed, so it is the full JPEG length.
        size.size = (int) file.length();
        if (cache) {
            try {
                // A failed read is logged, and the size is returned without bytes.
                size.bytes = java.nio.file.Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                FileLog.e(tag, e);
            }
        }
        return size;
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
                // Only cached sizes with bytes and a location are written; all others stay
                // untouched.
                if (!(size instanceof TLRPC.PhotoCachedSize) || size.bytes == null || size.bytes.length == 0 || size.location == null) {
                    continue;
                }
                // Named by getAttachFileName of the size; the replacement below keeps the same
                // location.
                File file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), FileLoader.getAttachFileName(size));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(size.bytes);
                } catch (Exception e) {
                    FileLog.e(e);
                    // If the write fails, the cached size and its bytes stay in the list.
                    continue;
                }
                TLRPC.PhotoSize newSize = new TLRPC.TL_photoSize();
                newSize.w = size.w;
                newSize.h = size.h;
                newSize.location = size.location;
                newSize.size = size.bytes.length;
                newSize.type = size.type;
                // Replaced in place, so the caller's message list now carries plain sizes without
                // bytes.
                sizes.set(b, newSize);
            }
        }
    }
}
