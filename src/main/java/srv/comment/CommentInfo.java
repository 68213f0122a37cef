/*
 * A comment or vote as the comment service exchanges it: private fields with getters, filled only
 * through Builder. GrpcJson's Gson reads and writes the fields by name, so a field name is its
 * JSON key and renaming one changes the message both sides see. Numbers start at 0 and content and
 * taskId start empty. toBuilder copies all ten fields into a fresh builder, which lets an existing
 * object serve as a template.
 */
package srv.comment;

/**
 * A comment on a moment (commentType 1, with its text and the user it answers) or a vote
 * (commentType 2, operation 1 up or 2 down), as the comment service takes and hands it back:
 * the server gives it its id (aid) and time.
 */
public class CommentInfo {

    private long aid;
    private long mid;
    private int mUid;
    private int uid;
    private int toUid;
    private int commentType;
    private int operation;
    private String content = "";
    private String taskId = "";
    private int createTime;

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getAid() {
        return aid;
    }

    public long getMid() {
        return mid;
    }

    public int getMUid() {
        return mUid;
    }

    public int getUid() {
        return uid;
    }

    public int getToUid() {
        return toUid;
    }

    public int getCommentType() {
        return commentType;
    }

    public int getOperation() {
        return operation;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.value.aid = aid;
        builder.value.mid = mid;
        builder.value.mUid = mUid;
        builder.value.uid = uid;
        builder.value.toUid = toUid;
        builder.value.commentType = commentType;
        builder.value.operation = operation;
        builder.value.content = content;
        builder.value.taskId = taskId;
        builder.value.createTime = createTime;
        return builder;
    }

    public static class Builder {
        /**
         * The setters edit this one instance. It is never returned itself, because build() hands
         * out a copy.
         */
        private final CommentInfo value = new CommentInfo();

        public Builder setAid(long aid) {
            value.aid = aid;
            return this;
        }

        public Builder setMid(long mid) {
            value.mid = mid;
            return this;
        }

        public Builder setMUid(int mUid) {
            value.mUid = mUid;
            return this;
        }

        public Builder setUid(int uid) {
            value.uid = uid;
            return this;
        }

        public Builder setToUid(int toUid) {
            value.toUid = toUid;
            return this;
        }

        public Builder setCommentType(int commentType) {
            value.commentType = commentType;
            return this;
        }

        public Builder setOperation(int operation) {
            value.operation = operation;
            return this;
        }

        public Builder setContent(String content) {
            value.content = content;
            return this;
        }

        public Builder setTaskId(String taskId) {
            value.taskId = taskId;
            return this;
        }

        public Builder setCreateTime(int createTime) {
            value.createTime = createTime;
            return this;
        }

        public CommentInfo build() {
            // Copies all ten fields through toBuilder. For example, build(), then setContent("b"),
            // then build() gives two separate objects, and the first keeps its earlier content.
            // Nothing here rejects null strings.
            return value.toBuilder().value;
        }
    }
}
