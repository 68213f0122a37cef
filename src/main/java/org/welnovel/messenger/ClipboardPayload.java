package org.welnovel.messenger;

/** What a web page asks to put on the clipboard: a label (type) and the text. */
public class ClipboardPayload {

    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
