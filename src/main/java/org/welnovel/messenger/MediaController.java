/*
 * Reads the device's gallery, local files and music from MediaStore on Utilities.globalQueue. It
 * writes the results into the static album and list fields on the UI thread, then announces them
 * to every account's NotificationCenter. The singleton also owns one MediaPlayer for voice and
 * music messages, which moves through a playlist as each track finishes. It owns one MediaRecorder
 * as well, which writes a voice note to the cache directory and hands it to SendMessagesHelper
 * when stopped with send 1. Playback refuses to start while the static recording flag is set, and
 * starting a recording tears down any playback first.
 */
package org.welnovel.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Local media of the device: gallery albums and local files read through MediaStore, audio
 * playback of voice and music messages, voice recording, and the media settings.
 */
public class MediaController {

    /**
     * A photo or video of the gallery, or one just taken.
     */
    public static class PhotoEntry {
        /**
         * MediaStore bucket id of the folder the item lives in; the gallery loader groups entries
         * into albums by it.
         */
        public int bucketId;
        /**
         * MediaStore _ID row id; AlbumEntry2.photosByIds is keyed by it.
         */
        public int imageId;
        public long dateTaken;
        /**
         * dateTaken in whole seconds; the constructor derives it by integer division, so 5999 ms
         * becomes 5.
         */
        public int date;
        public String path;
        /**
         * Rotation read from MediaStore for photos; the gallery loader always passes 0 for videos.
         */
        public int orientation;
        public boolean isVideo;
        /**
         * Length in whole seconds, set only for videos by the gallery loader.
         */
        public int duration;
        /**
         * Byte count from MediaStore, compared by exceedsOriginalLimit.
         */
        public long size;
        public int width;
        public int height;
        public String mimeType;
        /**
         * When set, getImagePath returns this in place of path.
         */
        public String imagePath;
        public String thumbPath;
        public String coverPath;
        public CharSequence caption;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public int ttl;
        public Object editedInfo;
        public EditedSize editedSize;
        /**
         * Starts out equal to path.
         */
        public String selectionKey;
        public ArrayList<TLRPC.DocumentTypeBase> tags = new ArrayList<>();

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.date = (int) (dateTaken / 1000);
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
            this.selectionKey = path;
        }

        public String getName() {
            // Null when there is no path, otherwise the last path segment, e.g.
            // "/sdcard/DCIM/a.jpg" gives "a.jpg".
            return path != null ? new File(path).getName() : null;
        }

        /** Too large (over 25 MB) to be sent as an original file. */
        public boolean exceedsOriginalLimit() {
            // The test is strictly greater, so a file of exactly 26214400 bytes still passes.
            return size > 26214400;
        }

        public String getImagePath() {
            return imagePath != null ? imagePath : path;
        }

        public int getId() {
            return imageId;
        }

        /** A picked entry stands for its file (the file picker hands on the picked entries as paths). */
        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * A photo or video picked from the web or the recent-media list (type 0 photo, 1 video): its id,
     * its address (null when it is sent as a web document), caption, attached stickers, self-destruct
     * time, and when it was last used (seconds).
     */
    public static class MediaEntry {
        public String id;
        public int type;
        public String url;
        public CharSequence caption;
        public ArrayList<TLRPC.DocumentTypeBase> tags = new ArrayList<>();
        public int ttl;
        public int lastUsed;
    }

    /**
     * A gallery album (a MediaStore bucket) with its photos and videos, newest first.
     */
    public static class AlbumEntry2 {
        public int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        /**
         * Kept in the order addPhoto was called; photosByIds indexes the same entries by imageId.
         * A repeated imageId replaces the map entry while the list keeps both.
         */
        public final ArrayList<PhotoEntry> photos = new ArrayList<>();
        public final HashMap<Integer, PhotoEntry> photosByIds = new HashMap<>();

        /**
         * coverPhoto may be null here; addToAlbum fills it from the first entry added.
         */
        public AlbumEntry2(int bucketId, String bucketName, PhotoEntry coverPhoto) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverPhoto = coverPhoto;
        }

        public void addPhoto(PhotoEntry photoEntry) {
            photos.add(photoEntry);
            photosByIds.put(photoEntry.imageId, photoEntry);
        }
    }

    /**
     * A local file (document) of the device.
     */
    public static class AlbumEntry {
        public String path;
        public String mimeType;
        public long size;
        /**
         * Seconds, taken from MediaStore DATE_MODIFIED in loadLocalFiles.
         */
        public int date;
        public MessageObject messageObject;
        /**
         * Set to path by loadLocalFiles.
         */
        public String selectionKey;

        @Override
        public String toString() {
            return path;
        }

        public String getName() {
            // Unlike PhotoEntry.getName there is no null check, so path must be set before this is
            // called.
            return new File(path).getName();
        }
    }

    /**
     * A local music file, with a message standing for it so it can be played and sent.
     */
    public static class AudioEntry {
        /**
         * MediaStore audio _ID, separate from the negative id given to messageObject.
         */
        public long id;
        public String author;
        public String title;
        /**
         * Whole seconds, truncated from MediaStore's milliseconds.
         */
        public int duration;
        public String path;
        public String mimeType;
        public MessageObject messageObject;
        public String selectionKey;

        @Override
        public String toString() {
            return path;
        }

        public String getName() {
            return new File(path).getName();
        }
    }

    public static class EditedSize {
        public int width;
        public int height;
    }

    /**
     * The three "all" albums of the last gallery load. They are written only on the UI thread by
     * loadGalleryPhotosAlbums and stay null until the first load finishes.
     */
    public static AlbumEntry2 allPhotosAlbumEntry;
    public static AlbumEntry2 allVideosAlbumEntry;
    public static AlbumEntry2 allMediaAlbumEntry;
    /**
     * Null means not loaded: loadLocalFiles skips a non-reload request once the matching list is
     * set, and resetMediaCache nulls all three.
     */
    public static ArrayList<AlbumEntry> allDocuments;
    public static ArrayList<AlbumEntry> allFiles;
    public static ArrayList<AudioEntry> allMusic;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MediaController Instance;
    /**
     * Set from outside through setRecordingActive; while it is true, playMessage neither starts
     * nor toggles anything.
     */
    private static volatile boolean recordingActive;

    private final SharedPreferences preferences;
    /**
     * At most one player exists; cleanupPlayer releases it and resets playingMessageObject and
     * isPaused together.
     */
    private MediaPlayer audioPlayer;
    private MessageObject playingMessageObject;
    private boolean isPaused;
    /**
     * Copy of the list passed to setPlaylist or playMessage(list, message); the completion
     * listener moves on to the entry after the one that finished.
     */
    private final ArrayList<MessageObject> playlist = new ArrayList<>();
    /**
     * Non-null only between a successful startRecording and stopRecording; stopRecording does
     * nothing while it is null.
     */
    private MediaRecorder audioRecorder;
    private File recordingAudioFile;
    /**
     * The account, dialog and reply target are captured at startRecording, and stopRecording sends
     * to exactly these.
     */
    private int recordingAccount;
    private long recordDialogId;
    private MessageObject recordReplyingMessageObject;
    /**
     * Wall-clock start time, used to compute the duration sent with the voice note.
     */
    private long recordStartTime;
    private Activity baseActivity;

    /**
     * The unsynchronized read is the fast path; the second read inside the lock keeps two threads
     * from both constructing an instance.
     */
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

    private MediaController() {
        // Opened once; every setting below reads and writes this same preferences file.
        preferences = AppContextHolder.getContext().getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    /**
     * With set true the activity is stored. With set false it is cleared only if it is still the
     * one stored, so a late call from an old activity leaves a newer one in place.
     */
    public void setBaseActivity(Activity activity, boolean set) {
        if (set) {
            baseActivity = activity;
        } else if (baseActivity == activity) {
            baseActivity = null;
        }
    }

    // ------------------------------------------------------------------ settings

    public boolean canAutoplayGifs() {
        return preferences.getBoolean("autoplay_gif", true);
    }

    public void toggleAutoplayGifs() {
        // Flips the stored value; apply updates the in-memory preferences at once, so an immediate
        // canAutoplayGifs already sees the new value.
        preferences.edit().putBoolean("autoplay_gif", !canAutoplayGifs()).apply();
    }

    public boolean canSaveToGallery() {
        return preferences.getBoolean("save_gallery", false);
    }

    public void toggleSaveToGallery() {
        preferences.edit().putBoolean("save_gallery", !canSaveToGallery()).apply();
    }

    public boolean canUseCamera() {
        // Checks the device's hardware features, not whether the camera permission is granted.
        return AppContextHolder.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Forgets a pending invitation text so the next SMS composer starts empty.
     */
    public void clearPendingSms() {
        preferences.edit().remove("pendingSms").apply();
    }

    // ------------------------------------------------------------------ gallery

    public static void loadGalleryAlbums(int guid) {
        loadGalleryPhotosAlbums(guid);
    }

    /**
     * Reads the photos and videos of the gallery on a background queue and posts albumsDidLoad
     * (guid, all albums, photo albums, video albums) on the UI thread.
     */
    public static void loadGalleryPhotosAlbums(final int guid) {
        Utilities.globalQueue.postRunnable(() -> {
            final ArrayList<AlbumEntry2> mediaAlbums = new ArrayList<>();
            final ArrayList<AlbumEntry2> photoAlbums = new ArrayList<>();
            final ArrayList<AlbumEntry2> videoAlbums = new ArrayList<>();
            // The three "all" albums use bucket id 0 and start without a cover; addToAlbum sets it
            // from the first entry added.
            AlbumEntry2 allMedia = new AlbumEntry2(0, LocaleController.getString("Gallery", org.welnovel.messenger.web.R.string.Gallery), null);
            AlbumEntry2 allPhotos = new AlbumEntry2(0, LocaleController.getString("AllPhotos", org.welnovel.messenger.web.R.string.AllPhotos), null);
            AlbumEntry2 allVideos = new AlbumEntry2(0, LocaleController.getString("Videos", org.welnovel.messenger.web.R.string.Videos), null);
            // Per-bucket lookups, so each folder gets one album per list, created on its first
            // entry.
            HashMap<Integer, AlbumEntry2> mediaByBucket = new HashMap<>();
            HashMap<Integer, AlbumEntry2> photoByBucket = new HashMap<>();
            HashMap<Integer, AlbumEntry2> videoByBucket = new HashMap<>();
            // Pass 0 reads images and pass 1 videos, each newest-added first, so an album holding
            // both lists its photos ahead of its videos.
            for (int pass = 0; pass < 2; pass++) {
                boolean video = pass == 1;
                Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Both projections share positions 0 to 4 and 6. Position 5 is orientation for
                // images and duration in milliseconds for videos, which is why the reads below
                // branch on video.
                String[] projection = video
                        ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE}
                        : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE};
                try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                    if (cursor == null) {
                        // A null cursor skips only this pass; the other media type is still read.
                        continue;
                    }
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(3);
                        // Rows without a file path are left out of every album.
                        if (path == null || path.length() == 0) {
                            continue;
                        }
                        int bucketId = cursor.getInt(1);
                        String bucketName = cursor.getString(2);
                        PhotoEntry entry = new PhotoEntry(bucketId, cursor.getInt(0), cursor.getLong(4), path, video ? 0 : cursor.getInt(5), video);
                        if (video) {
                            // Milliseconds to whole seconds, e.g. 61500 becomes 61.
                            entry.duration = (int) (cursor.getLong(5) / 1000);
                        }
                        entry.size = cursor.getLong(6);
                        // The same PhotoEntry object goes into four albums (mixed all, typed all,
                        // mixed bucket, typed bucket), so a change to it shows in each.
                        addToAlbum(allMedia, entry);
                        addToAlbum(video ? allVideos : allPhotos, entry);
                        addToBucket(mediaByBucket, mediaAlbums, bucketId, bucketName, entry);
                        addToBucket(video ? videoByBucket : photoByBucket, video ? videoAlbums : photoAlbums, bucketId, bucketName, entry);
                    }
                } catch (Exception e) {
                    // A failure in mid-pass keeps the rows already added and moves on to the next
                    // pass.
                    FileLog.e(e);
                }
            }
            // The "all" albums are put first only after both passes; bucket albums follow in the
            // order their first entry appeared.
            mediaAlbums.add(0, allMedia);
            photoAlbums.add(0, allPhotos);
            videoAlbums.add(0, allVideos);
            // The static fields are written and listeners told on the UI thread, after the
            // background work no longer touches these lists.
            AndroidUtilities.runOnUIThread(() -> {
                allMediaAlbumEntry = allMedia;
                allPhotosAlbumEntry = allPhotos;
                allVideosAlbumEntry = allVideos;
                // Posted to every account's NotificationCenter; guid lets the requesting screen
                // pick out its own reply.
                for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                    NotificationCenter.getInstance(a).postNotificationName(NotificationCenter.albumsDidLoad, guid, mediaAlbums, photoAlbums, videoAlbums);
                }
            });
        });
    }

    private static void addToAlbum(AlbumEntry2 album, PhotoEntry entry) {
        if (album.coverPhoto == null) {
            album.coverPhoto = entry;
        }
        album.addPhoto(entry);
    }

    /**
     * A new bucket album takes its first entry as cover and is appended to the list once; later
     * entries only join it.
     */
    private static void addToBucket(HashMap<Integer, AlbumEntry2> byBucket, ArrayList<AlbumEntry2> albums, int bucketId, String bucketName, PhotoEntry entry) {
        AlbumEntry2 album = byBucket.get(bucketId);
        if (album == null) {
            album = new AlbumEntry2(bucketId, bucketName, entry);
            byBucket.put(bucketId, album);
            albums.add(album);
        }
        album.addPhoto(entry);
    }

    // ------------------------------------------------------------------ local files

    public static void resetMediaCache() {
        allDocuments = null;
        allFiles = null;
        allMusic = null;
    }

    /**
     * The caches are cleared first; documents and files reload with reload true, and loadMusic
     * always queries.
     */
    public static void reloadLocalMedia() {
        resetMediaCache();
        loadDocuments(true);
        loadFiles(true);
        loadMusic();
    }

    /**
     * Local documents (type 0: office and PDF files and the like) read on a background queue;
     * filesDidLoad(0) tells when they are in allDocuments.
     */
    public static void loadDocuments(boolean reload) {
        loadLocalFiles(0, reload);
    }

    /**
     * Other local files (type 1: archives, packages and the rest); filesDidLoad(1).
     */
    public static void loadFiles(boolean reload) {
        loadLocalFiles(1, reload);
    }

    /**
     * Prefix tests on the MIME type: "application/vnd.ms-excel" and "text/csv" count as documents,
     * while "application/zip" does not. A null type is never a document.
     */
    private static boolean isDocumentMime(String mime) {
        return mime != null && (mime.startsWith("text/") || mime.startsWith("application/pdf") || mime.startsWith("application/msword")
                || mime.startsWith("application/vnd.") || mime.startsWith("application/rtf"));
    }

    private static void loadLocalFiles(final int type, boolean reload) {
        // Without reload, a list that is already loaded is kept as it is.
        if (!reload && (type == 0 ? allDocuments : allFiles) != null) {
            return;
        }
        Utilities.globalQueue.postRunnable(() -> {
            ArrayList<AlbumEntry> result = new ArrayList<>();
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MEDIA_TYPE};
            // Keeps only the rows that MediaStore does not classify as media.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path, or pointing at a directory, are skipped.
                    if (path == null || new File(path).isDirectory()) {
                        continue;
                    }
                    String mime = cursor.getString(1);
                    // One query serves both types: type 0 keeps document MIME types and type 1
                    // keeps everything else, including rows with a null type.
                    if (isDocumentMime(mime) != (type == 0)) {
                        continue;
                    }
                    AlbumEntry entry = new AlbumEntry();
                    entry.path = path;
                    entry.mimeType = mime;
                    entry.size = cursor.getLong(2);
                    entry.date = cursor.getInt(3);
                    entry.selectionKey = path;
                    result.add(entry);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            // The new list replaces the cached one on the UI thread before filesDidLoad is posted
            // with the type, so listeners can read it right away.
            AndroidUtilities.runOnUIThread(() -> {
                if (type == 0) {
                    allDocuments = result;
                } else {
                    allFiles = result;
                }
                for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                    NotificationCenter.getInstance(a).postNotificationName(NotificationCenter.filesDidLoad, type);
                }
            });
        });
    }

    /**
     * The music of the device read on a background queue; musicDidLoad(list) tells when done.
     * Each entry carries a message standing for it, so it plays and sends like a music message.
     */
    public static void loadMusic() {
        Utilities.globalQueue.postRunnable(() -> {
            ArrayList<AudioEntry> result = new ArrayList<>();
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE};
            // Only rows flagged IS_MUSIC, ordered by title.
            try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
                // Ids count down from this value, one per entry, so the messages built here get
                // distinct negative ids: the first gets -2000000000, the next -2000000001.
                int id = -2000000000;
                while (cursor != null && cursor.moveToNext()) {
                    AudioEntry entry = new AudioEntry();
                    entry.id = cursor.getLong(0);
                    entry.author = cursor.getString(1);
                    entry.title = cursor.getString(2);
                    entry.path = cursor.getString(3);
                    entry.duration = (int) (cursor.getLong(4) / 1000);
                    entry.mimeType = cursor.getString(5);
                    entry.selectionKey = entry.path;

                    // A local outgoing message, addressed to and from the current user and dated
                    // now, stands for the file so it can be handled as a music message.
                    TLRPC.Message2 message = new TLRPC.TL_message();
                    message.out = true;
                    message.id = id--;
                    message.to_id = new TLRPC.PeerIds();
                    message.to_id.user_id = message.from_id = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
                    message.date = (int) (System.currentTimeMillis() / 1000);
                    message.message = "";
                    // attachPath points the message at the local file.
                    message.attachPath = entry.path;
                    message.media = new TLRPC.MessageMediaDocument();
                    message.media.document = new TLRPC.TL_document();
                    message.media.document.mime_type = entry.mimeType;
                    message.media.document.size = (int) cursor.getLong(6);
                    // The audio attribute carries duration, title and performer; the filename
                    // attribute below carries the file's last path segment.
                    TLRPC.TL_documentAttributeAudio attribute = new TLRPC.TL_documentAttributeAudio();
                    attribute.duration = entry.duration;
                    attribute.title = entry.title;
                    attribute.performer = entry.author;
                    message.media.document.attributes.add(attribute);
                    TLRPC.DocumentAttributeFilename fileName = new TLRPC.DocumentAttributeFilename();
                    fileName.file_name = new File(entry.path).getName();
                    message.media.document.attributes.add(fileName);
                    // Built for the account that is selected when the load runs.
                    entry.messageObject = new MessageObject(UserConfig.selectedAccount, message, false);
                    result.add(entry);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Published on the UI thread; musicDidLoad carries the same list that allMusic now
            // holds.
            AndroidUtilities.runOnUIThread(() -> {
                allMusic = result;
                for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                    NotificationCenter.getInstance(a).postNotificationName(NotificationCenter.musicDidLoad, result);
                }
            });
        });
    }

    /**
     * Opens a local file in the app the system picks for its type.
     */
    public static void openDocument(BaseFragment fragment, String mimeType, File file, String name) {
        // Returns without any action when the file is missing or the fragment has no activity.
        if (file == null || !file.exists() || fragment.getParentActivity() == null) {
            return;
        }
        String type = mimeType;
        // With no MIME type the extension decides, lower-cased first: "Report.PDF" gives "pdf". A
        // null name or a name without a dot leaves type null.
        if (type == null || type.length() == 0) {
            int dot = name != null ? name.lastIndexOf('.') : -1;
            if (dot != -1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The grant lets the receiving app read the FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A type still unknown here opens as text/plain.
        intent.setDataAndType(FileProvider.getUriForFile(fragment.getParentActivity(), "org.welnovel.messenger.web.provider", file), type != null ? type : "text/plain");
        try {
            fragment.getParentActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app takes the type, the file is offered once more as text/plain; an
            // ActivityNotFoundException from that second start reaches the caller.
            intent.setDataAndType(FileProvider.getUriForFile(fragment.getParentActivity(), "org.welnovel.messenger.web.provider", file), "text/plain");
            fragment.getParentActivity().startActivity(intent);
        }
    }

    public static void openDocument(BaseFragment fragment, TLRPC.Document document, File file, String name) {
        // A null document falls back to the extension lookup.
        openDocument(fragment, document != null ? document.mime_type : null, file, name);
    }

    // ------------------------------------------------------------------ playback

    public static void setRecordingActive(boolean active) {
        recordingActive = active;
    }

    public MessageObject getPlayingMessageObject() {
        return playingMessageObject;
    }

    public boolean isPlayingMessage(MessageObject messageObject) {
        // Both the message id and the dialog id must match, so a message with the same id in
        // another dialog does not count as playing.
        return playingMessageObject != null && messageObject != null && playingMessageObject.getId() == messageObject.getId()
                && playingMessageObject.getDialogId() == messageObject.getDialogId();
    }

    public boolean isMessagePaused() {
        return isPaused;
    }

    /**
     * The return value of playMessage is dropped here.
     */
    public void setPlaylist(ArrayList<MessageObject> messageObjects, MessageObject current) {
        playlist.clear();
        playlist.addAll(messageObjects);
        playMessage(current);
    }

    public boolean playMessage(ArrayList<MessageObject> messageObjects, MessageObject messageObject) {
        playlist.clear();
        playlist.addAll(messageObjects);
        return playMessage(messageObject);
    }

    /**
     * Plays a voice or music message from its local file; the same message again pauses or
     * resumes it. Nothing plays while a voice message is being recorded.
     */
    public boolean playMessage(MessageObject messageObject) {
        if (messageObject == null || recordingActive) {
            return false;
        }
        // The same message with a live player only toggles pause; isPaused flips after the call so
        // it matches the player's new state.
        if (isPlayingMessage(messageObject) && audioPlayer != null) {
            if (isPaused) {
                audioPlayer.start();
            } else {
                audioPlayer.pause();
            }
            isPaused = !isPaused;
            NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingPlayStateChanged, messageObject.getId());
            return true;
        }
        File file = FileLoader.getPathToMessage(messageObject.messageOwner);
        // A missing file returns false before cleanupPlayer, so whatever is playing keeps playing.
        if (!file.exists()) {
            return false;
        }
        // Tears down the previous player and its message before the new one is built.
        cleanupPlayer();
        try {
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(file.getAbsolutePath());
            audioPlayer.setOnCompletionListener(mp -> {
                // The finished message is read before cleanupPlayer nulls playingMessageObject.
                MessageObject finished = playingMessageObject;
                cleanupPlayer();
                if (finished != null) {
                    NotificationCenter.getInstance(finished.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidReset, finished.getId());
                    // Moves to the next playlist entry; if the finished message is the last one or
                    // is not in the playlist, playback ends.
                    int index = playlist.indexOf(finished);
                    if (index >= 0 && index + 1 < playlist.size()) {
                        playMessage(playlist.get(index + 1));
                    }
                }
            });
            // prepare runs synchronously on the calling thread for the local file.
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (Exception e) {
            FileLog.e(e);
            // On failure the half-built player is released, and playingMessageObject stays null.
            cleanupPlayer();
            return false;
        }
        // State is set only after start succeeds, so listeners of messagePlayingDidStart already
        // see isPlayingMessage return true.
        playingMessageObject = messageObject;
        isPaused = false;
        NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidStart, messageObject);
        // Only incoming messages still marked unread are reported as listened.
        if (messageObject.messageOwner.media_unread && !messageObject.isOut()) {
            SendMessagesHelper.getInstance(messageObject.currentAccount).markAudioListened(messageObject);
        }
        return true;
    }

    /** Stops the message playing now (a page that plays its own media takes over); its listeners learn it was reset. */
    public void stopMediaPlayback() {
        // Read before cleanupPlayer clears it, so the reset is posted to the right account with
        // the right id.
        MessageObject stopped = playingMessageObject;
        cleanupPlayer();
        if (stopped != null) {
            NotificationCenter.getInstance(stopped.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidReset, stopped.getId());
        }
    }

    private void cleanupPlayer() {
        if (audioPlayer != null) {
            try {
                // A failure from stop is ignored so that release and the state reset below still
                // run.
                audioPlayer.stop();
            } catch (Exception ignore) {
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        playingMessageObject = null;
        isPaused = false;
    }

    // ------------------------------------------------------------------ recording

    public File getRecordingAudio() {
        return recordingAudioFile;
    }

    /**
     * Starts recording a voice message for a dialog into the cache directory.
     */
    public void startRecording(int account, long dialogId, MessageObject replyToMsg) {
        // Any playback is released first; unlike stopMediaPlayback, no messagePlayingDidReset is
        // posted here.
        cleanupPlayer();
        recordingAccount = account;
        recordDialogId = dialogId;
        recordReplyingMessageObject = replyToMsg;
        recordingAudioFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), System.currentTimeMillis() + ".m4a");
        try {
            audioRecorder = new MediaRecorder();
            // Source, format, encoder and output file are set in the order MediaRecorder requires,
            // all before prepare and start.
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setOutputFile(recordingAudioFile.getAbsolutePath());
            audioRecorder.prepare();
            audioRecorder.start();
            recordStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            FileLog.e(e);
            // On failure the recorder is released and both fields are reset, so a later
            // stopRecording returns early; recordStartError goes to the requesting account.
            if (audioRecorder != null) {
                audioRecorder.release();
            }
            audioRecorder = null;
            recordingAudioFile = null;
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.recordStartError);
        }
    }

    /**
     * Stops the voice recording; send 1 sends it to the dialog, 0 drops it.
     */
    public void stopRecording(int send) {
        if (audioRecorder == null) {
            return;
        }
        // Whole seconds from the wall clock, truncated: started at 10000 ms and stopped at 13700
        // ms gives 3.
        int duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        try {
            // stop can throw when almost nothing was recorded; the error is logged and the
            // recorder is still released.
            audioRecorder.stop();
        } catch (Exception e) {
            FileLog.e(e);
        }
        audioRecorder.release();
        audioRecorder = null;
        File file = recordingAudioFile;
        // Cleared before notifying, so getRecordingAudio already returns null to listeners of
        // recordStopped.
        recordingAudioFile = null;
        NotificationCenter.getInstance(recordingAccount).postNotificationName(NotificationCenter.recordStopped, send);
        // Only a non-empty file is sent; in every other case an existing file is deleted.
        if (send == 1 && file != null && file.length() > 0) {
            SendMessagesHelper.getInstance(recordingAccount).sendVoice(file.getAbsolutePath(), duration, recordDialogId, recordReplyingMessageObject);
        } else if (file != null) {
            file.delete();
        }
    }

    /**
     * A voice recording's waveform: the samples cut into 100 bars, each bar the loudest sample in
     * it scaled to 0..31, packed 5 bits a bar (little-endian bit order).
     */
    public byte[] getWaveform2(short[] samples, int length) {
        int bars = 100;
        if (samples == null || length <= 0) {
            return null;
        }
        int[] peaks = new int[bars];
        // Starts at 1 so that an all-silent recording scales to zero bars instead of dividing by
        // zero.
        int max = 1;
        for (int a = 0; a < bars; a++) {
            // Bar a covers samples from a*length/100 up to (a+1)*length/100, computed in long so
            // large lengths do not overflow. With 250 samples, bars take 2 or 3 samples each (0-2,
            // 2-5, ...). Each bar spans at least one sample, so with fewer than 100 samples
            // neighbouring bars reuse the same sample.
            int from = (int) ((long) a * length / bars);
            int to = Math.max(from + 1, (int) ((long) (a + 1) * length / bars));
            int peak = 0;
            for (int i = from; i < to && i < length; i++) {
                // Widened to int before abs, so -32768 gives 32768 rather than staying negative.
                peak = Math.max(peak, Math.abs((int) samples[i]));
            }
            peaks[a] = peak;
            max = Math.max(max, peak);
        }
        // 100 bars of 5 bits make 500 bits, rounded up to 63 bytes.
        byte[] result = new byte[(bars * 5 + 7) / 8];
        for (int a = 0; a < bars; a++) {
            // Scaled against the loudest bar, which becomes 31; with max 20000, a peak of 5000
            // gives 5000*31/20000 = 7.
            int value = Math.min(31, peaks[a] * 31 / max);
            // Bar a starts at bit 5a, and bit b of its value goes to byte bit/8 at position bit%8;
            // bar 1 with value 5 sets bits 5 and 7 of byte 0.
            int bit = a * 5;
            for (int b = 0; b < 5; b++, bit++) {
                if ((value & (1 << b)) != 0) {
                    result[bit / 8] |= (byte) (1 << (bit % 8));
                }
            }
        }
        return result;
    }
}
