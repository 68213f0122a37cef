package srv.schema;

/**
 * A file of a moment as the server keeps it: its fid, name, kind (1 picture, 2 video, 3 audio),
 * the fid of its thumbnail, its size in pixels, and for audio and video the duration in
 * milliseconds and the waveform.
 */
public class MomentFile implements srv.schema.model.IndexedItem {

    public String fid = "";
    public String name = "";
    public int type;
    public String thumbFid = "";
    public int width;
    public int height;
    public int duration;
    public String wave = "";
    public int index;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getThumbFid() {
        return thumbFid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public String getWave() {
        return wave;
    }

    @Override
    public int getIndex() {
        return index;
    }
}
