package org.welnovel.messenger;

/** An emoji offered for a word typed in the chat (MentionCell shows it with its label). */
public class EmojiSuggestion {
    public String emoji;
    public String label;
}
