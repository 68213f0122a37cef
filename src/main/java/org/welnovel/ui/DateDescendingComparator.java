package org.welnovel.ui;

import java.util.Comparator;

import org.welnovel.tgnet.TLRPC;

// Orders by date, newest first.
public final class DateDescendingComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // obj2 minus obj is negative when obj is newer, so obj sorts first.
        return ((TLRPC.Chat) obj2).date - ((TLRPC.Chat) obj).date;
    }
}
