/*
 * A ViewPager showing one full-size image per entry of imageLocations, each page a BackupImageView
 * loaded with the big location and the matching thumb location. setAvatarLocations replaces the
 * lists and notifies the adapter; since getItemPosition answers POSITION_NONE, every existing page
 * is then destroyed and built again. Pages alive at a moment are kept in itemViews, tagged with
 * their position, which is how getCurrentItemView finds the page on screen.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The profile header's photo gallery: the user's profile photos, swiped page by page, shown in
 * place of the round avatar while the header is expanded.
 */
public class ChatMenuView extends ViewPager {
    private final int userId;
    /**
     * thumbLocations and imageLocations are parallel: entry i of each feeds page i, so they are
     * always cleared and filled together.
     */
    private final ArrayList<TLRPC.FileLocation> thumbLocations = new ArrayList<>();
    private final ArrayList<TLRPC.FileLocation> imageLocations = new ArrayList<>();
    private final ArrayList<BackupImageView> itemViews = new ArrayList<>();

    public ChatMenuView(Context context, int userId, ActionBar actionBar, RecyclerListView listView) {
        super(context);
        this.userId = userId;
        // Keeps up to two pages on either side of the current one built, so they stay in
        // itemViews.
        setOffscreenPageLimit(2);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageLocations.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                BackupImageView imageView = new BackupImageView(container.getContext());
                imageView.getImageReceiver().setImage(imageLocations.get(position), null, "", null,
                        thumbLocations.get(position), null, 0, null, 1);
                // -1 is MATCH_PARENT for both sides, so the image fills the page.
                container.addView(imageView, new ViewGroup.LayoutParams(-1, -1));
                itemViews.add(imageView);
                imageView.setTag(position);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                // Drops the page from itemViews so getCurrentItemView never returns a removed
                // view.
                itemViews.remove(object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    public int getUserId() {
        return userId;
    }

    /** The user's current photo: small for the thumb, big for the page. */
    public void setAvatarLocations(TLRPC.FileLocation small, TLRPC.FileLocation big) {
        thumbLocations.clear();
        imageLocations.clear();
        // With neither location the lists stay empty and the pager shows no page; with only small,
        // that photo serves as thumb and page alike; with only big, the thumb entry is null.
        if (big != null || small != null) {
            thumbLocations.add(small);
            imageLocations.add(big != null ? big : small);
        }
        getAdapter().notifyDataSetChanged();
    }

    /** The big photo of page index, or null. */
    public TLRPC.FileLocation getImageLocation(int index) {
        return index >= 0 && index < imageLocations.size() ? imageLocations.get(index) : null;
    }

    public void resetCurrentItem() {
        setCurrentItem(0, false);
    }

    /** The page shown now, or null while there is none. */
    public BackupImageView getCurrentItemView() {
        int current = getCurrentItem();
        for (BackupImageView view : itemViews) {
            if (view.getTag() instanceof Integer && (Integer) view.getTag() == current) {
                return view;
            }
        }
        return null;
    }
}
