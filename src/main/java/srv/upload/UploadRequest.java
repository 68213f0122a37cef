/*
 * Holds one upload chunk as thirteen fields, set only through Builder. The builder writes into a
 * private instance, and build() copies every field into a new one. Strings start empty and numbers
 * and flags start at zero or false, so a request carrying only a label, with no file name, is the
 * label request described in the class comment.
 */
package srv.upload;

/**
 * One chunk of a file sent under an upload label: the file's name and place in the moment
 * (index; isThumb for a picture's thumbnail), its kind (1 picture, 2 video, 3 audio), size in
 * pixels, waveform and duration for audio, the chunk's bytes in base64 and whether it is the
 * file's last chunk. A request with no file name asks for a new label.
 */
public class UploadRequest {

    private String label = "";
    private String fileName = "";
    private int index;
    private boolean isThumb;
    private boolean gif;
    private int type;
    private int width;
    private int height;
    private String wave = "";
    private int duration;
    /**
     * The whole file's byte count, held as a long, so files larger than 2 GiB still fit.
     */
    private long size;
    private String data = "";
    private boolean isLast;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

    public boolean isThumb() {
        return isThumb;
    }

    public boolean isGif() {
        return gif;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getWave() {
        return wave;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getData() {
        return data;
    }

    public boolean isLast() {
        return isLast;
    }

    public static class Builder {
        private final UploadRequest value = new UploadRequest();

        public Builder setLabel(String label) {
            value.label = label;
            return this;
        }

        public Builder setFileName(String fileName) {
            value.fileName = fileName;
            return this;
        }

        public Builder setIndex(int index) {
            value.index = index;
            return this;
        }

        /**
         * The field is named isThumb, but its setter drops the prefix. setLast does the same for
         * isLast.
         */
        public Builder setThumb(boolean isThumb) {
            value.isThumb = isThumb;
            return this;
        }

        public Builder setGif(boolean gif) {
            value.gif = gif;
            return this;
        }

        public Builder setType(int type) {
            value.type = type;
            return this;
        }

        /**
         * Sets the picture's pixel dimensions only. The file's byte count is set by setFileSize.
         */
        public Builder setSize(int width, int height) {
            value.width = width;
            value.height = height;
            return this;
        }

        public Builder setWave(String wave) {
            value.wave = wave;
            return this;
        }

        public Builder setDuration(int duration) {
            value.duration = duration;
            return this;
        }

        /**
         * Despite its name, this setter writes the size field.
         */
        public Builder setFileSize(long size) {
            value.size = size;
            return this;
        }

        public Builder setData(String data) {
            value.data = data;
            return this;
        }

        public Builder setLast(boolean isLast) {
            value.isLast = isLast;
            return this;
        }

        /**
         * Copies each of the thirteen fields by hand, so a field added to the class stays at its
         * default in built requests unless it is also copied here. Because the result is a new
         * instance, one builder can build the chunks of a file one after another, changing setData
         * and setLast between builds.
         */
        public UploadRequest build() {
            UploadRequest copy = new UploadRequest();
            copy.label = value.label;
            copy.fileName = value.fileName;
            copy.index = value.index;
            copy.isThumb = value.isThumb;
            copy.gif = value.gif;
            copy.type = value.type;
            copy.width = value.width;
            copy.height = value.height;
            copy.wave = value.wave;
            copy.duration = value.duration;
            copy.size = value.size;
            copy.data = value.data;
            copy.isLast = value.isLast;
            return copy;
        }
    }
}
