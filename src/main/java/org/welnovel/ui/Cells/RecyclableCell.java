package org.welnovel.ui.Cells;

/** A list cell that lets go of what it holds (images, animations) when the list recycles it. */
public interface RecyclableCell {
    void recycle();
}
