package org.welnovel.ui.components;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contact names the way the device's language sorts text.
 */
public class ContactNameCollator implements Comparator<String> {

    private final Collator collator = Collator.getInstance(Locale.getDefault());

    @Override
    public int compare(String name1, String name2) {
        return collator.compare(name1, name2);
    }
}
