package srv.comment;

import java.util.ArrayList;
import java.util.List;

/** A page of a user's comment notifications, newest first, and how many are unread. */
public class CommentMsgListResponse {

    private List<CommentMsgInfo> msgInfoList = new ArrayList<>();
    private int unreadCount;

    public CommentMsgListResponse() {
    }

    public CommentMsgListResponse(List<CommentMsgInfo> msgInfoList, int unreadCount) {
        this.msgInfoList = msgInfoList;
        this.unreadCount = unreadCount;
    }

    public List<CommentMsgInfo> getMsgInfoListList() {
        return msgInfoList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
