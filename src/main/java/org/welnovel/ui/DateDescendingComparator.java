package org.welnovel.ui;

import java.util.Comparator;

import org.welnovel.tgnet.TLRPC;

// Orders by date, newest first.
public final class DateDescendingComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // second minus first is negative when first is newer, so first sorts first.
        return ((TLRPC.Chat) second).date - ((TLRPC.Chat) first).date;
    }
}
