package org.welnovel.ui.CallLog;

import java.util.ArrayList;

public final class ListUtils {
    // Returns the element of items at list.size() - index.
    public static Object getReversedItem(final ArrayList list, final int index, final ArrayList items) {
        // Example: list size 5, index 2 reads items.get(3); index 0 reads items.get(5).
        return items.get(list.size() - index);
    }
}
