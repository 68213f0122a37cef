package org.welnovel.ui.moment.model;

/**
 * What the comment bar is writing: a comment on the moment at position (PUBLIC), or a reply
 * (REPLY) to the comment at commentPosition of that moment, whose id and author's name it keeps.
 */
public class CommentConfig {

    public enum CommentType {
        PUBLIC,
        REPLY
    }

    public int position;
    public int commentPosition;
    public CommentType commentType;
    public long commentId;
    public String replyName;

    public CommentConfig() {
    }

    public CommentConfig(int position, CommentType commentType) {
        this.position = position;
        this.commentType = commentType;
    }

    public CommentConfig(int position, int commentPosition, CommentType commentType, long commentId) {
        this.position = position;
        this.commentPosition = commentPosition;
        this.commentType = commentType;
        this.commentId = commentId;
    }
}
