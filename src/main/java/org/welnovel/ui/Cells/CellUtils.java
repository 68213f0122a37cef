package org.welnovel.ui.Cells;

import org.welnovel.messenger.LocaleController;

/**
 * Text building shared by cells and screens.
 */
public final class CellUtils {

    private CellUtils() {
    }

    /** Appends the localized string and then the separator. */
    public static void appendLocalizedString(String key, int res, StringBuilder builder, String separator) {
        builder.append(LocaleController.getString(key, res)).append(separator);
    }
}
