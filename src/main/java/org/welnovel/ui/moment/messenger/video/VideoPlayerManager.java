package org.welnovel.ui.moment.messenger.video;

/**
 * Whether a moment's video is playing, so that going back stops it before it leaves the screen.
 */
public class VideoPlayerManager {

    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private volatile boolean playing;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void stopPlayback() {
        playing = false;
    }
}
