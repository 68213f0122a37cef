package sectionlist;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows are grouped into titled sections, the rows of section 0 first. The
 * subclass gives the sections; the position mapping is worked out here.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract String getSectionTitle(int section);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getSectionItemCount(section);
        }
        return count;
    }

    /** The first row of a section. */
    public int getPositionForSection(int section) {
        int position = 0;
        for (int i = 0; i < section && i < getSectionCount(); i++) {
            position += getSectionItemCount(i);
        }
        return position;
    }

    /** The section of a row, or -1 past the last row. */
    public int getSectionForPosition(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getSectionItemCount(section);
            if (position < count) {
                return section;
            }
            position -= count;
        }
        return -1;
    }

    /** The row's index inside its section, or -1 past the last row. */
    public int getPositionInSection(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getSectionItemCount(section);
            if (position < count) {
                return position;
            }
            position -= count;
        }
        return -1;
    }
}
