package org.welnovel.messenger;

/**
 * An image on the web: its address and, when known, its size in bytes.
 */
public class WebDocument {
    public String url;
    public long size;
}
