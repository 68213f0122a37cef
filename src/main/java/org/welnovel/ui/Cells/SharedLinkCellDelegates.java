package org.welnovel.ui.Cells;

import org.welnovel.tgnet.TLRPC;

/** What a SharedLinkCell asks of the screen that lists it. */
public class SharedLinkCellDelegates {

    public interface Delegate {
        /** Whether a tap on the link opens it (false while messages are being selected). */
        boolean isEnabled();

        void onWebPageClick(TLRPC.WebPage webPage);
    }
}
