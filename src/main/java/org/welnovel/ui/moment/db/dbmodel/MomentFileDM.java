package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;
import org.welnovel.messenger.AppContextHolder;

import java.io.File;

/**
 * A picture (type 1), video (2) or audio (3) of a moment: its key on the server, its file name,
 * size and duration. Downloaded files are kept under files/moments.
 */
public class MomentFileDM extends LitePalSupport {

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;

    private int type;
    private String fileKey;
    private String fileName;
    private String thumbnailFileKey;
    private int width;
    private int height;
    private String videoDuration = "";
    /** When it was set (a cover). */
    private int createTime;
    /** The task id of the moment it belongs to. */
    private String taskId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isAudio() {
        return type == TYPE_AUDIO;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbnailFileKey() {
        return thumbnailFileKey;
    }

    public void setThumbnailFileKey(String thumbnailFileKey) {
        this.thumbnailFileKey = thumbnailFileKey;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * The file on this device: the path itself for a file being sent, else the downloaded copy
     * (files/moments/name); null when it is not there.
     */
    public File getFileIfExist() {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(new File(AppContextHolder.getContext().getFilesDir(), "moments"), fileName);
        }
        return file.exists() ? file : null;
    }
}
