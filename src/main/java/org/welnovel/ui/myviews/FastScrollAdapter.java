package org.welnovel.ui.myviews;

/**
 * A list adapter whose rows come in sections (a header row and its items), so a list can tell
 * which section a row is in and keep the first visible section's header in step while scrolling.
 */
public interface FastScrollAdapter {

    int getSectionCount();

    int getRowsInSection(int section);

    /** The row's index within its section (0 is the header). */
    int getRowInSection(int position);

    int getSectionForPosition(int position);

    /** The list position of the section's first row. */
    int getSectionOffset(int section);

    /** Brings the first visible section's header up to date after scrolling stopped. */
    void refreshFirstSection();

    /** Called when a list takes this adapter; an adapter that keeps nothing of its list does nothing. */
    default void onAdapterSet() {
    }
}
