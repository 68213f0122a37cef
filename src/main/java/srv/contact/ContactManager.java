package srv.contact;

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

    /** Names a user (uid) to the contact service. */
    public static class ContactRequest {

        private int uid;

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getUid() {
            return uid;
        }

        public static class Builder {
            private int uid;

            public Builder setUid(int uid) {
                this.uid = uid;
                return this;
            }

            public ContactRequest build() {
                ContactRequest request = new ContactRequest();
                request.uid = uid;
                return request;
            }
        }
    }

    /** A user's moments as the service holds them: the newest one's id and how many there are. */
    public static class ContactResponse {

        private long lastMomId;
        private int momCount;

        public ContactResponse() {
        }

        public ContactResponse(long lastMomId, int momCount) {
            this.lastMomId = lastMomId;
            this.momCount = momCount;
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
