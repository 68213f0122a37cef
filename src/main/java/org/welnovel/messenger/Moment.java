package org.welnovel.messenger;

/**
 * The moment a chat message shares, as the JSON in its data: only the post time (seconds) is
 * read, for the message's date line.
 */
public class Moment {

    private long postTime;

    public long getPostTime() {
        return postTime;
    }
}
