/*
 * A LitePal row for one moment that also carries its files, comments, place and ad details in
 * memory. The list fields are final and created empty, so getFiles, getComments and getStateList
 * hand out the lists themselves, which callers can change in place. getTextComments, upvoteList
 * and downvoteList build new filtered lists by commentType and operation on every call, so each
 * count is a scan of all comments. isAd is never set on its own: setAdDetailInfo and
 * setAdCycleDetailInfo each recompute it from the value just passed, so whichever of the two is
 * called last decides it.
 */
package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;
import org.welnovel.messenger.ad.AdDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment: its author, text, kind (flags: 4 a link, 8 a file...), files, comments and votes,
 * location, and while it is being sent its task id and sending state (isPublish turns true once
 * the server has it).
 */
public class MomentDM extends LitePalSupport {

    private long mid;
    private long uid;
    private int flags;
    private String text;
    private int textTp;
    private int postTime;
    private String taskId;
    /**
     * Starts as "1" until a caller sets another value.
     */
    private String state = "1";
    private boolean upvote;
    private boolean downvote;
    private boolean audioMoment;
    private String gameUrl;
    private String gameContent;
    private String gameIcon;
    private String url;
    private String urlContent;
    private String urlFileKey;
    private String urlFileName;
    private String authLabel;
    private boolean isPublish;
    private boolean isSending;
    /**
     * Derived only, by setAdDetailInfo and setAdCycleDetailInfo; there is no setter of its own.
     */
    private boolean isAd;
    /**
     * Has no setter: entries are added to the list that getStateList returns.
     */
    private final List<String> stateList = new ArrayList<>();
    private final List<MomentFileDM> files = new ArrayList<>();
    private final List<CommentDM> comments = new ArrayList<>();
    /**
     * Starts as an empty CoordinateDM rather than null, though setCoordinate accepts null and
     * getCoordinate then returns it.
     */
    private CoordinateDM coordinate = new CoordinateDM();
    private AdDetailInfo adDetailInfo;
    private List<AdDetailInfo> adCycleDetailInfo;

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextTp(int textTp) {
        this.textTp = textTp;
    }

    public void setPostTime(int postTime) {
        this.postTime = postTime;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGameContent(String gameContent) {
        this.gameContent = gameContent;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public long getUid() {
        return uid;
    }

    public int getFlags() {
        return flags;
    }

    public String getText() {
        return text;
    }

    public int getTextTp() {
        return textTp;
    }

    public int getPostTime() {
        return postTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getState() {
        return state;
    }

    /** Who may see it, as sent: "1" public, "2" private, "3" only the listed users, "4" all but them. */
    public void setState(String state) {
        this.state = state;
    }

    public List<String> getStateList() {
        return stateList;
    }

    public boolean isUpvote() {
        return upvote;
    }

    public void setUpvote(boolean upvote) {
        this.upvote = upvote;
    }

    public void setDownvote(boolean downvote) {
        this.downvote = downvote;
    }

    public boolean isDownvote() {
        return downvote;
    }

    public boolean isAudioMoment() {
        return audioMoment;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGameContent() {
        return gameContent;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public void setUrlContent(String urlContent) {
        this.urlContent = urlContent;
    }

    public String getUrlFileKey() {
        return urlFileKey;
    }

    public void setUrlFileKey(String urlFileKey) {
        this.urlFileKey = urlFileKey;
    }

    public String getUrlFileName() {
        return urlFileName;
    }

    public void setUrlFileName(String urlFileName) {
        this.urlFileName = urlFileName;
    }

    public String getAuthLabel() {
        return authLabel;
    }

    public void setAuthLabel(String authLabel) {
        this.authLabel = authLabel;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public boolean isAd() {
        return isAd;
    }

    public List<MomentFileDM> getFiles() {
        return files;
    }

    /** Text comments and votes. */
    public List<CommentDM> getComments() {
        return comments;
    }

    /** The text comments among getComments, in their order. */
    public List<CommentDM> getTextComments() {
        // A new list on each call, so adding to or removing from it leaves comments as it was.
        ArrayList<CommentDM> result = new ArrayList<>();
        for (CommentDM comment : comments) {
            if (comment.getCommentType() == 1) {
                result.add(comment);
            }
        }
        return result;
    }

    /**
     * Keeps the entries whose commentType is 2 and whose operation matches; with comments of type
     * 1, (2, op 1), (2, op 2) and (2, op 1), votes(1) returns the second and fourth and votes(2)
     * the third.
     */
    private List<CommentDM> votes(int operation) {
        ArrayList<CommentDM> result = new ArrayList<>();
        for (CommentDM comment : comments) {
            if (comment.getCommentType() == 2 && comment.getOperation() == operation) {
                result.add(comment);
            }
        }
        return result;
    }

    public List<CommentDM> upvoteList() {
        return votes(1);
    }

    public List<CommentDM> downvoteList() {
        return votes(2);
    }

    /**
     * Builds the whole up-vote list just to take its size: for the four comments traced at votes
     * this is 2, and getDownvoteCount gives 1.
     */
    public int getUpvoteCount() {
        return upvoteList().size();
    }

    public int getDownvoteCount() {
        return downvoteList().size();
    }

    public CoordinateDM getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(CoordinateDM coordinate) {
        this.coordinate = coordinate;
    }

    public AdDetailInfo getAdDetailInfo() {
        return adDetailInfo;
    }

    public void setAdDetailInfo(AdDetailInfo adDetailInfo) {
        this.adDetailInfo = adDetailInfo;
        // Any non-null detail marks the moment as an ad, and null clears the flag even when a
        // cycle list was set before.
        isAd = adDetailInfo != null;
    }

    public List<AdDetailInfo> getAdCycleDetailInfo() {
        return adCycleDetailInfo;
    }

    public void setAdCycleDetailInfo(List<AdDetailInfo> adCycleDetailInfo) {
        this.adCycleDetailInfo = adCycleDetailInfo;
        // A null or empty list clears the flag, even when a single detail was set earlier; one or
        // more entries set it.
        isAd = adCycleDetailInfo != null && !adCycleDetailInfo.isEmpty();
    }
}
