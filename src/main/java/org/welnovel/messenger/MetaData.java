package org.welnovel.messenger;

/**
 * The state a chat's tip notice carries as JSON (its meta): the round's title, how many have
 * joined, its state (DragWindowView.STATE_*) and when it closes (server seconds).
 */
public class MetaData {
    public String title;
    public int count;
    public int statu;
    public Long end_date;
}
