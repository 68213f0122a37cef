package srv.operating;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's latest pictures, newest first: each one's file (a video's thumbnail), its name, and
 * how many files its moment has.
 */
public class AlbumResponse {

    public static class AlbumItem {
        public String fid = "";
        public String name = "";
        public int count;

        public String getFid() {
            return fid;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }

    private List<AlbumItem> list = new ArrayList<>();

    public AlbumResponse() {
    }

    public AlbumResponse(List<AlbumItem> list) {
        this.list = list;
    }

    public List<AlbumItem> getListList() {
        return list;
    }
}
