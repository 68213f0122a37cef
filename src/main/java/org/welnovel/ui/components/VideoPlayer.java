/*
 * Wraps an Android MediaPlayer behind a listener interface of playback states, size, first frame
 * and errors. preparePlayer releases any old player, creates a new one, wires its callbacks to
 * setState and the listener, and prepares it asynchronously; playback begins when preparation ends
 * if playWhenReady is set by then. The output Surface is made from the TextureView's
 * SurfaceTexture and attached to whichever player exists, whether the texture or the player
 * arrives first. Control calls such as seeking and position queries do nothing or return 0 until
 * the player is prepared.
 */
package org.welnovel.ui.components;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.FileLog;

/**
 * Plays a video file into a TextureView (MediaPlayer). The listener hears the playback state
 * (1 idle, 2 buffering, 3 ready, 4 ended), the video's size, its first frame and errors.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface VideoPlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(VideoPlayer player, Exception error);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

        boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture);
    }

    private MediaPlayer player;
    private TextureView textureView;
    private Surface surface;
    private VideoPlayerListener delegate;
    private boolean playWhenReady;
    private boolean prepared;
    /**
     * Last state reported or set; starts idle.
     */
    private int state = STATE_IDLE;
    /**
     * Kept so a player created later starts at the same volume.
     */
    private float volume = 1f;

    public void setDelegate(VideoPlayerListener listener) {
        delegate = listener;
    }

    public void setTextureView(TextureView view) {
        textureView = view;
        view.setSurfaceTextureListener(this);
        if (view.isAvailable()) {
            // If the texture already exists no availability callback will come, so the surface is
            // made here.
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    /**
     * Every state is sent together with the current playWhenReady flag.
     */
    private void setState(int newState) {
        state = newState;
        if (delegate != null) {
            delegate.onStateChanged(playWhenReady, state);
        }
    }

    /** Opens the file (type is the kind of source; files are all played the same way). */
    public void preparePlayer(Uri uri, String type) {
        // Any earlier player is released first, with the idle state reported, so only one player
        // exists at a time.
        releasePlayer(false);
        prepared = false;
        player = new MediaPlayer();
        player.setVolume(volume, volume);
        // A surface made before this player existed is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            player.setSurface(surface);
        }
        // Runs after prepareAsync completes; the state is reported ready whether or not playback
        // starts.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
                setState(STATE_READY);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (delegate != null) {
                // MediaPlayer gives no rotation or pixel ratio here, so 0 degrees and a ratio of 1
                // are reported.
                delegate.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && delegate != null) {
                delegate.onRenderedFirstFrame();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            // False leaves the info event unhandled, as MediaPlayer's contract describes.
            return false;
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            if (delegate != null) {
                delegate.onError(this, new Exception("video error " + what + "/" + extra));
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(AppContextHolder.getContext(), uri);
            // Buffering is reported before the asynchronous prepare that ends in the prepared
            // callback.
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            FileLog.e(e);
            if (delegate != null) {
                delegate.onError(this, e);
            }
        }
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (play) {
            play();
        } else {
            pause();
        }
    }

    /**
     * The flag is set even before preparation, so the prepared callback starts playback later.
     */
    public void play() {
        playWhenReady = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            setState(STATE_READY);
        }
    }

    /**
     * Clearing the flag also stops a pending preparation from starting playback.
     */
    public void pause() {
        playWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            setState(STATE_READY);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(long positionMs) {
        if (player != null && prepared) {
            // MediaPlayer seeks in int milliseconds, so the position is cast.
            player.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void setVolume(float value) {
        volume = value;
        if (player != null) {
            player.setVolume(value, value);
        }
    }

    /** Stops and frees the player; with async the listener is not told of the idle state. */
    public void releasePlayer(boolean async) {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
            if (!async) {
                setState(STATE_IDLE);
            } else {
                // The idle state is stored silently, without calling the listener.
                state = STATE_IDLE;
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps each texture that becomes available and goes to the current player
        // if there is one.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // If the listener takes over the texture, false tells the TextureView not to release it,
        // and the player keeps its surface.
        if (delegate != null && delegate.onSurfaceDestroyed(texture)) {
            return false;
        }
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the texture once the player is detached and the
        // surface is freed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (delegate != null) {
            delegate.onSurfaceTextureUpdated(texture);
        }
    }
}
