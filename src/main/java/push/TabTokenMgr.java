package push;

import org.welnovel.tgnet.TLRPC;

/** Keeps the push channel that the server chose for this install (ApplicationLoader.initPlayServices). */
public class TabTokenMgr {

    private static TLRPC.TL_PushTagSession session;

    public static void setSession(TLRPC.TL_PushTagSession pushSession) {
        session = pushSession;
    }

    /** The channel id the server's tag names, or 0 when it named none. */
    public static int getTabId() {
        if (session == null || session.tag == null) {
            return 0;
        }
        try {
            return Integer.parseInt(session.tag.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
