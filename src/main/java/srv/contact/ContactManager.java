package srv.contact;

import java.util.ArrayList;
import java.util.List;

import srv.comment.CommentInfo;
import srv.schema.MomentResponse;

/** The messages of the moments contact service. */
public final class ContactManager {

    private ContactManager() {
    }

    /**
     * A user's moments privacy: whose moments the user does not see (notView) and who may not see
     * the user's (invisible), both comma separated user ids; how far back contacts see the user's
     * moments (visibleRange) and how many strangers may see (strangerView).
     */
    public static class ContactSettings {

        private int userId;
        private String notView = "";
        private String invisible = "";
        private int visibleRange = 1;
        private int strangerView = 10;

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getUserId() {
            return userId;
        }

        public String getNotView() {
            return notView;
        }

        public String getInvisible() {
            return invisible;
        }

        public int getVisibleRange() {
            return visibleRange;
        }

        public int getStrangerView() {
            return strangerView;
        }

        public static class Builder {
            private final ContactSettings value = new ContactSettings();

            public Builder setUserId(int userId) {
                value.userId = userId;
                return this;
            }

            public Builder setNotView(String notView) {
                value.notView = notView;
                return this;
            }

            public Builder setInvisible(String invisible) {
                value.invisible = invisible;
                return this;
            }

            public Builder setVisibleRange(int visibleRange) {
                value.visibleRange = visibleRange;
                return this;
            }

            public Builder setStrangerView(int strangerView) {
                value.strangerView = strangerView;
                return this;
            }

            public int getUserId() {
                return value.userId;
            }

            public String getNotView() {
                return value.notView;
            }

            public String getInvisible() {
                return value.invisible;
            }

            public ContactSettings build() {
                ContactSettings settings = new ContactSettings();
                settings.userId = value.userId;
                settings.notView = value.notView;
                settings.invisible = value.invisible;
                settings.visibleRange = value.visibleRange;
                settings.strangerView = value.strangerView;
                return settings;
            }
        }
    }

    /** A user's settings as stored: code 200, or 300 when the user has none yet. */
    public static class SettingResponse {

        private int code;
        private String message = "";
        private ContactSettings setting;

        public SettingResponse() {
        }

        public SettingResponse(int code, String message, ContactSettings setting) {
            this.code = code;
            this.message = message;
            this.setting = setting;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public ContactSettings getSetting() {
            return setting;
        }
    }

    // ---- the service's calls on contacts: a user's moments (lookup, getContact), the own record
    // (queryContact), blocking, strangers ----

    /**
     * Names a user (uid) to the contact service. The moments cache sync also names the newest
     * moment (lastMomId) and comment change (lastId) the device keeps, and whose moments it asks
     * for (userList, comma separated user ids; empty: all the user sees).
     */
    public static class ContactRequest {

        private int uid;
        private long lastMomId;
        private long lastId;
        private String userList = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getUid() {
            return uid;
        }

        public long getLastMomId() {
            return lastMomId;
        }

        public long getLastId() {
            return lastId;
        }

        public String getUserList() {
            return userList;
        }

        public static class Builder {
            private int uid;
            private long lastMomId;
            private long lastId;
            private String userList = "";

            public Builder setUid(int uid) {
                this.uid = uid;
                return this;
            }

            public Builder setLastMomId(long lastMomId) {
                this.lastMomId = lastMomId;
                return this;
            }

            public Builder setLastId(long lastId) {
                this.lastId = lastId;
                return this;
            }

            public Builder setUserList(String userList) {
                this.userList = userList;
                return this;
            }

            public ContactRequest build() {
                ContactRequest request = new ContactRequest();
                request.uid = uid;
                request.lastMomId = lastMomId;
                request.lastId = lastId;
                request.userList = userList;
                return request;
            }
        }
    }

    /**
     * Moments as the service holds them: for lookupContact a user's, newest first; for getContact
     * (the moments cache sync) a page of the moments after the request's lastMomId and the comment
     * changes after its lastId, oldest first. lastMomId and lastId are the newest of the page (the
     * request's when it has none); hasMore: more follow.
     */
    public static class ContactResponse {

        private long lastMomId;
        private long lastId;
        private List<MomentResponse> mom = new ArrayList<>();
        private List<Comm> comm = new ArrayList<>();
        private boolean hasMore;

        public ContactResponse() {
        }

        public ContactResponse(long lastMomId, long lastId, List<MomentResponse> mom, List<Comm> comm, boolean hasMore) {
            this.lastMomId = lastMomId;
            this.lastId = lastId;
            this.mom = mom;
            this.comm = comm;
            this.hasMore = hasMore;
        }

        public long getLastMomId() {
            return lastMomId;
        }

        public long getLastId() {
            return lastId;
        }

        public List<MomentResponse> getMomList() {
            return mom;
        }

        public int getMomCount() {
            return mom.size();
        }

        public List<Comm> getCommList() {
            return comm;
        }

        public boolean getHasMore() {
            return hasMore;
        }

        @Override
        public String toString() {
            return "ContactResponse{lastMomId=" + lastMomId + ", lastId=" + lastId + ", mom=" + mom.size() + ", comm=" + comm.size()
                    + ", hasMore=" + hasMore + "}";
        }
    }

    /**
     * A change of a comment or vote (its own id, in order): commType 1, the comment is there (added);
     * 2, it was taken back.
     */
    public static class Comm {

        private long id;
        private int commType;
        private CommentInfo comment;

        public Comm() {
        }

        public Comm(long id, int commType, CommentInfo comment) {
            this.id = id;
            this.commType = commType;
            this.comment = comment;
        }

        public long getId() {
            return id;
        }

        public int getCommType() {
            return commType;
        }

        public CommentInfo getComment() {
            return comment;
        }
    }

    /** What the service keeps of a user as a contact: the comment notices not yet read. */
    public static class Contact {

        private int userId;
        private int unreadCount;

        public Contact() {
        }

        public Contact(int userId, int unreadCount) {
            this.userId = userId;
            this.unreadCount = unreadCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /** The reply to queryContact: the record of the user asked about. */
    public static class ContactRecord {

        private Contact contactData;

        public ContactRecord() {
        }

        public ContactRecord(Contact contactData) {
            this.contactData = contactData;
        }

        public Contact getContactData() {
            return contactData;
        }
    }

    /** A user (userId) blocks or unblocks another (uid): while blocked neither sees the other's moments. */
    public static class BlockContactRequest {

        private int userId;
        private int uid;
        private boolean block;

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getUserId() {
            return userId;
        }

        public int getUid() {
            return uid;
        }

        public boolean isBlock() {
            return block;
        }

        public static class Builder {
            private final BlockContactRequest value = new BlockContactRequest();

            public Builder setUserId(int userId) {
                value.userId = userId;
                return this;
            }

            public Builder setUid(int uid) {
                value.uid = uid;
                return this;
            }

            public Builder setBlock(boolean block) {
                value.block = block;
                return this;
            }

            public BlockContactRequest build() {
                BlockContactRequest request = new BlockContactRequest();
                request.userId = value.userId;
                request.uid = value.uid;
                request.block = value.block;
                return request;
            }
        }
    }

    /** Whether a block request was stored. */
    public static class BlockContactResult {

        private boolean result;

        public BlockContactResult() {
        }

        public BlockContactResult(boolean result) {
            this.result = result;
        }

        public boolean getResult() {
            return result;
        }
    }

    /** A user (userId) who is no contact of uid asks to see uid's moments. */
    public static class StrangerRequest {

        private int userId;
        private int uid;

        public int getUserId() {
            return userId;
        }

        public int getUid() {
            return uid;
        }

        public static class Builder {
            private int userId;
            private int uid;

            public Builder setUserId(int userId) {
                this.userId = userId;
                return this;
            }

            public Builder setUid(int uid) {
                this.uid = uid;
                return this;
            }

            public StrangerRequest build() {
                StrangerRequest request = new StrangerRequest();
                request.userId = userId;
                request.uid = uid;
                return request;
            }
        }
    }

    /** The answer to a stranger: 200 when uid lets strangers see some of their moments, 403 when not. */
    public static class ContactRpcResult {

        private int code;

        public ContactRpcResult() {
        }

        public ContactRpcResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** That the service has dropped what it kept of a user's contacts. */
    public static class ContactCleared {
    }
}
