package sectioned;

import sectionlist.SectionAdapter;

/**
 * A sectioned list adapter that maps rows to sections itself (see the friends list); it counts
 * section rows as getItemCountForSection and titles them with getSectionTitle.
 */
public abstract class SectionedAdapter extends SectionAdapter {

    public abstract int getItemCountForSection(int section);

    public abstract int getSectionStartPosition(int section);

    @Override
    public int getSectionItemCount(int section) {
        return getItemCountForSection(section);
    }
}
