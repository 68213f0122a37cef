package adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows are grouped into sections with a header title and header view type
 * each, the rows of section 0 first.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract String getSectionHeaderTitle(int section);

    /** The header view type of a section; 0 unless an adapter has several kinds of header. */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    /** Whether the row at position within section can be tapped; all rows can unless overridden. */
    public boolean isEnabled(int position, int section) {
        return true;
    }

    /** The first row of a section. */
    public int getPositionForSection(int section) {
        int position = 0;
        for (int i = 0; i < section && i < getSectionCount(); i++) {
            position += getCountForSection(i);
        }
        return position;
    }

    /** A row's index within its section, or -1 past the last row. */
    public int getPositionInSection(int position) {
        int section = getSectionForPosition(position);
        return section < 0 ? -1 : position - getPositionForSection(section);
    }

    /** The section of a row, or -1 past the last row. */
    public int getSectionForPosition(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getCountForSection(section);
            if (position < count) {
                return section;
            }
            position -= count;
        }
        return -1;
    }
}
