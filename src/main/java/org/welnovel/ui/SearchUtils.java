package org.welnovel.ui;

/**
 * Matching of search text against names.
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    /**
     * Whether a word of the text after the first starts with the query: the text holds the
     * separator followed by the query ("ann lee" matches "lee" with " ").
     */
    public static boolean matchesWordStart(String separator, String query, String text) {
        return text != null && query != null && text.contains(separator + query);
    }
}
