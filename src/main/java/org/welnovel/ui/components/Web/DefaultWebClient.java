package org.welnovel.ui.components.Web;

/** How a page may open another app (a link with a scheme other than http(s)). */
public final class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** Opens the app at once. */
        DERECT,
        /** Asks the user first. */
        ASK,
        /** Never opens another app. */
        DISALLOW
    }

    private DefaultWebClient() {
    }
}
