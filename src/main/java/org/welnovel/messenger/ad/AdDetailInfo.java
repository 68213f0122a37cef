package org.welnovel.messenger.ad;

/** One advertisement as the server sends it: who posts it, its text, picture and link. */
public class AdDetailInfo {

    private String id;
    private String head;
    private String nickName;
    private String text;
    private String image;
    private String href;
    private boolean hideAdTag;
    private boolean disableClose;

    public String getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getNickName() {
        return nickName;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getHref() {
        return href;
    }

    /** The row shows no "ad" mark. */
    public boolean hideAdTag() {
        return hideAdTag;
    }

    /** The row cannot be closed by the user. */
    public boolean disableClose() {
        return disableClose;
    }
}
