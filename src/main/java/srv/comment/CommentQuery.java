/*
 * Carries a user id and the clear flag to the service's query method. The builder keeps its own
 * copies, and each build() makes a new object, so one builder can produce several queries. Both
 * values default to 0 and false.
 */
package srv.comment;

/** Asks to clear a user's comment notifications (clear), or to mark them all read. */
public class CommentQuery {

    private int userId;
    private boolean clear;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getUserId() {
        return userId;
    }

    public boolean isClear() {
        return clear;
    }

    public static class Builder {
        private int userId;
        private boolean clear;

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setClear(boolean clear) {
            this.clear = clear;
            return this;
        }

        public CommentQuery build() {
            CommentQuery query = new CommentQuery();
            query.userId = userId;
            query.clear = clear;
            return query;
        }
    }
}
