/*
 * Holds one moment, filled in through MomentBuilder or copied from an existing moment with
 * toBuilder(). Each path goes through copyFrom, which copies the fields and gives the copy its own
 * file and comment lists. The MomentFile, CommentInfo, LocationParam and GameParam objects
 * themselves are shared between copies, not duplicated. Strings start empty and privacy starts at
 * "1", while location and game start null until set.
 */
package srv.schema;

import java.util.ArrayList;
import java.util.List;

import srv.comment.CommentInfo;

/**
 * A moment as the moments services send it: who posted it (accountId, and uid once stored), its
 * type (the composer's TYPE_* codes), text, privacy ("1" public to "4" all but userList), the user
 * list, place, game, link, client description, state, the upload label its files were sent under,
 * and, as stored by the server, its id, post time, files and comments.
 */
public class MomentResponse {

    private long mid;
    private int uid;
    private int accountId;
    private int type;
    private String content = "";
    /**
     * A moment built without setPrivacy keeps "1", not an empty string.
     */
    private String privacy = "1";
    private String userList = "";
    /**
     * Unlike the string fields, location and game have no default object, so getLocation and
     * getGame return null when no setter gave them one.
     */
    private LocationParam location;
    private GameParam game;
    private String clientInfo = "";
    private int state;
    private String authLabel = "";
    private String url = "";
    private String urlContent = "";
    private String urlFileKey = "";
    private String urlFileName = "";
    private int postTime;
    private List<MomentFile> files = new ArrayList<>();
    private List<CommentInfo> comments = new ArrayList<>();

    public static MomentBuilder newBuilder() {
        return new MomentBuilder();
    }

    /**
     * Starts a builder from this moment's current fields. Files added to that builder go into the
     * builder's own list, so this moment's file list is unchanged.
     */
    public MomentBuilder toBuilder() {
        MomentBuilder builder = new MomentBuilder();
        builder.value.copyFrom(this);
        return builder;
    }

    /**
     * Both list fields get a new ArrayList holding the same elements. For example, a builder made
     * by toBuilder that calls addFile grows only its own list. Changing a MomentFile's public
     * fields, however, shows in both moments, because the file objects are shared.
     */
    private void copyFrom(MomentResponse o) {
        mid = o.mid;
        uid = o.uid;
        accountId = o.accountId;
        type = o.type;
        content = o.content;
        privacy = o.privacy;
        userList = o.userList;
        location = o.location;
        game = o.game;
        clientInfo = o.clientInfo;
        state = o.state;
        authLabel = o.authLabel;
        url = o.url;
        urlContent = o.urlContent;
        urlFileKey = o.urlFileKey;
        urlFileName = o.urlFileName;
        postTime = o.postTime;
        files = new ArrayList<>(o.files);
        comments = new ArrayList<>(o.comments);
    }

    public long getMid() {
        return mid;
    }

    public int getUid() {
        return uid;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getUserList() {
        return userList;
    }

    public LocationParam getLocation() {
        return location;
    }

    public GameParam getGame() {
        return game;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public int getState() {
        return state;
    }

    public String getAuthLabel() {
        return authLabel;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public String getUrlFileKey() {
        return urlFileKey;
    }

    public String getUrlFileName() {
        return urlFileName;
    }

    public int getPostTime() {
        return postTime;
    }

    /**
     * Returns this moment's own list, not a copy, so adding to or removing from it changes this
     * moment.
     */
    public List<MomentFile> getFiles() {
        return files;
    }

    /** The comments and votes on it, oldest first, as the server has them. */
    public List<CommentInfo> getComments() {
        return comments;
    }

    public static class MomentBuilder {
        private final MomentResponse value = new MomentResponse();

        public MomentBuilder setMid(long mid) {
            value.mid = mid;
            return this;
        }

        public MomentBuilder setUid(int uid) {
            value.uid = uid;
            return this;
        }

        public MomentBuilder setAccountId(int accountId) {
            value.accountId = accountId;
            return this;
        }

        public MomentBuilder setType(int type) {
            value.type = type;
            return this;
        }

        public MomentBuilder setContent(String content) {
            value.content = content;
            return this;
        }

        public MomentBuilder setPrivacy(String privacy) {
            value.privacy = privacy;
            return this;
        }

        public MomentBuilder setUserList(String userList) {
            value.userList = userList;
            return this;
        }

        public MomentBuilder setLocation(LocationParam location) {
            value.location = location;
            return this;
        }

        public MomentBuilder setGame(GameParam game) {
            value.game = game;
            return this;
        }

        public MomentBuilder setClientInfo(String clientInfo) {
            value.clientInfo = clientInfo;
            return this;
        }

        public MomentBuilder setState(int state) {
            value.state = state;
            return this;
        }

        public MomentBuilder setAuthLabel(String authLabel) {
            value.authLabel = authLabel;
            return this;
        }

        /**
         * Sets the link and its three related fields together. A caller that has only the link
         * passes the other three explicitly.
         */
        public MomentBuilder setUrl(String url, String urlContent, String urlFileKey, String urlFileName) {
            value.url = url;
            value.urlContent = urlContent;
            value.urlFileKey = urlFileKey;
            value.urlFileName = urlFileName;
            return this;
        }

        public MomentBuilder setPostTime(int postTime) {
            value.postTime = postTime;
            return this;
        }

        /**
         * Stores a copy of the list passed in, so later changes to the caller's list do not reach
         * the moment. A null list makes the ArrayList constructor throw NullPointerException.
         */
        public MomentBuilder setComments(List<CommentInfo> comments) {
            value.comments = new ArrayList<>(comments);
            return this;
        }

        /**
         * Appends to the end of the list, so files appear in the order addFile was called.
         */
        public MomentBuilder addFile(MomentFile file) {
            value.files.add(file);
            return this;
        }

        /**
         * This getter and getContent read what has been set on the builder so far, before build()
         * is called.
         */
        public int getType() {
            return value.type;
        }

        public String getContent() {
            return value.content;
        }

        /**
         * Copies again through copyFrom, so addFile calls made after build() do not grow the lists
         * of moments already built.
         */
        public MomentResponse build() {
            MomentResponse copy = new MomentResponse();
            copy.copyFrom(value);
            return copy;
        }
    }
}
