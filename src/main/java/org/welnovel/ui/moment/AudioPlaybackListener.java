package org.welnovel.ui.moment;

/** A view that shows how far a recording has played, in percent. */
public interface AudioPlaybackListener {

    void setProgress(int percent);
}
