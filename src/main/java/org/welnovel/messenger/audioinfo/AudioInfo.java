package org.welnovel.messenger.audioinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.welnovel.messenger.FileLog;

import java.io.File;

/**
 * The tags of an audio file that a music row shows: its artist and its embedded cover picture,
 * read with the platform's metadata reader.
 */
public class AudioInfo {

    private final String artist;
    private final Bitmap cover;

    private AudioInfo(String artist, Bitmap cover) {
        this.artist = artist;
        this.cover = cover;
    }

    /** The file's tags, or null when the file is missing or no audio the reader knows. */
    public static AudioInfo getAudioInfo(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            byte[] picture = retriever.getEmbeddedPicture();
            Bitmap cover = picture != null ? BitmapFactory.decodeByteArray(picture, 0, picture.length) : null;
            return new AudioInfo(artist, cover);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getCover() {
        return cover;
    }
}
