package org.welnovel.ui.miniProgram.widget.pullextend;

import org.welnovel.ui.components.BackupImageView;

/**
 * What a PullExtendLayout tells the header it extends: how far it is pulled, when it opens (the
 * header loads) and closes, and what the header's own lists ask of the page under it.
 */
public interface ExtendCallback {
    /** The heights at which the header counts as opened and as fully extended. */
    int getCollapseHeight();

    int getExpandHeight();

    /** The header shows {@code offset} pixels (negative: pulled down). */
    void onOffsetChanged(int offset);

    /** The header opened: it loads its lists. */
    void onRefresh();

    /** The header closed again. */
    void onCollapse();

    void onScrollDisabled();

    void onScrollEnabled();

    void onScrolled(int dy, int maxOffset);

    void onClearRequested();

    void onDeleteConfirmed(boolean delete, int position);

    void onItemLongPress(BackupImageView view);
}
