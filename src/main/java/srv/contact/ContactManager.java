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
}
