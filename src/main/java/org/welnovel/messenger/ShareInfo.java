package org.welnovel.messenger;

import ib.ExtraData;

/**
 * What a web page asks to share to another app: a type ("imgData" when content is an image as a
 * data URL), the content, a title, a description and an image address.
 */
public class ShareInfo implements ExtraData {

    private String type;
    private String content;
    private String title;
    private String desc;
    private String imgUrl;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
