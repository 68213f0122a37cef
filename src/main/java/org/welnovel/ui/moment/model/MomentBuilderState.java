package org.welnovel.ui.moment.model;

/** A captured video on its way into a moment: the video file and its cover picture, if any. */
public class MomentBuilderState {

    public String path;
    public String coverPath;
}
