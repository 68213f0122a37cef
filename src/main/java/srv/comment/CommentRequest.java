/*
 * The listComments request. The builder fills a private instance, and build() copies its four
 * fields into a new object, so setter calls made after build() leave requests already built
 * unchanged. Unset fields stay 0 or false. Gson sends the field names as JSON keys.
 */
package srv.comment;

/**
 * Asks for a user's comment notifications: the unread ones, or a page of all of them older than
 * the sequence number offsetSeq (0: the newest).
 */
public class CommentRequest {

    private int userId;
    private long offsetSeq;
    private boolean unreadOnly;
    private int count;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getUserId() {
        return userId;
    }

    public long getOffsetSeq() {
        return offsetSeq;
    }

    public boolean isUnreadOnly() {
        return unreadOnly;
    }

    public int getCount() {
        return count;
    }

    public static class Builder {
        /**
         * Holds the values set so far. It is only read by build() and never handed out.
         */
        private final CommentRequest value = new CommentRequest();

        public Builder setUserId(int userId) {
            value.userId = userId;
            return this;
        }

        public Builder setOffsetSeq(long offsetSeq) {
            value.offsetSeq = offsetSeq;
            return this;
        }

        public Builder setUnreadOnly(boolean unreadOnly) {
            value.unreadOnly = unreadOnly;
            return this;
        }

        public Builder setCount(int count) {
            value.count = count;
            return this;
        }

        public CommentRequest build() {
            CommentRequest request = new CommentRequest();
            request.userId = value.userId;
            request.offsetSeq = value.offsetSeq;
            request.unreadOnly = value.unreadOnly;
            request.count = value.count;
            return request;
        }
    }
}
