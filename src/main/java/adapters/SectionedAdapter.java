package adapters;

/**
 * A list adapter whose rows are grouped into sections with a header title and header view type
 * each, the rows of section 0 first. It is a sectionlist.SectionAdapter under the names its
 * adapters give (count and header title of a section), so SectionDecoration draws its titles.
 */
public abstract class SectionedAdapter extends sectionlist.SectionAdapter {

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract String getSectionHeaderTitle(int section);

    @Override
    public int getSectionItemCount(int section) {
        return getCountForSection(section);
    }

    @Override
    public String getSectionTitle(int section) {
        return getSectionHeaderTitle(section);
    }

    /** The header view type of a section; 0 unless an adapter has several kinds of header. */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    /** Whether the row at position within section can be tapped; all rows can unless overridden. */
    public boolean isEnabled(int position, int section) {
        return true;
    }

    /** The section of a row (getSectionForPosition), or -1 past the last row. */
    public int getSectionIndex(int position) {
        return getSectionForPosition(position);
    }
}
