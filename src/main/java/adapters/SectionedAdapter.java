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

    public abstract int getSectionHeaderViewType(int section);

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
