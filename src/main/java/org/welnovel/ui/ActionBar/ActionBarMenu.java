/*
 * Builds the menu row item by item: each addItem overload creates an ActionBarMenuItem tinted with
 * the action-mode icon colour or the bar's item colour, tags it with its id and lays it out at
 * full row height. A tap either opens the item's drop-down, opens its search field, or passes the
 * id through onItemClick to the parent bar's actionBarMenuOnItemClick. Items are found again
 * through their id tag with findViewWithTag, so ids should be distinct within one menu. The
 * package-private methods let the owning bar recolour the items and hide or restore them around an
 * open search field.
 */
package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.builder.ActionBarItemHolder;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The row of items at the right of an ActionBar (or its action-mode bar). Each item's taps are
 * reported to the bar's listener with the item's id; {@link #getMenuItemHelpers()} holds the
 * items by id.
 */
public class ActionBarMenu extends LinearLayout {

    /**
     * Gives the item colours and the click listener. It is read again on every tap, so a listener
     * set on the bar after the items were added still gets their taps.
     */
    protected ActionBar parentActionBar;
    /**
     * Picks the colour only for items created after it is set; items already in the row keep the
     * colour they were built with.
     */
    protected boolean isActionMode;
    /**
     * Keyed by item id in insertion order, so a later put under the same id replaces the earlier
     * holder. Only ActionBarMenuItem items get a holder here; views added through addItem(int,
     * View) get none.
     */
    private final LinkedHashMap<Integer, ActionBarItemHolder> menuItemHelpers = new LinkedHashMap<>();

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = actionBar;
    }

    private int itemsColor() {
        return isActionMode ? Theme.getColor("actionBarActionModeDefaultIcon") : parentActionBar.getItemsColor();
    }

    /**
     * Shared last step of the ActionBarMenuItem overloads. The click lambda checks hasSubMenu and
     * isSearchField at tap time, so sub items or a search field added after this call still change
     * what a tap does. When the listener's canOpenMenu returns false, a tap on a drop-down item
     * does nothing at all.
     */
    private ActionBarMenuItem addItem(int id, int width, ActionBarMenuItem item) {
        item.setTag(id);
        addView(item, new LinearLayout.LayoutParams(width, LayoutHelper.MATCH_PARENT));
        item.setOnClickListener(v -> {
            if (item.hasSubMenu()) {
                if (parentActionBar.actionBarMenuOnItemClick == null || parentActionBar.actionBarMenuOnItemClick.canOpenMenu()) {
                    item.toggleSubMenu();
                }
            } else if (item.isSearchField()) {
                item.toggleSearch(true);
            } else {
                onItemClick(id);
            }
        });
        ActionBarItemHolder holder = new ActionBarItemHolder();
        holder.setMenuItem(item);
        menuItemHelpers.put(id, holder);
        return item;
    }

    public ActionBarMenuItem addItem(int id, Drawable drawable) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, parentActionBar.getItemsBackgroundColor(), itemsColor());
        item.setIcon(drawable);
        // Drawable items get a fixed width of 48dp.
        return addItem(id, AndroidUtilities.dp(48), item);
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48));
    }

    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, parentActionBar.getItemsBackgroundColor(), itemsColor());
        // 0 is no resource id, so the item is left without an image.
        if (icon != 0) {
            item.setIcon(icon);
        }
        return addItem(id, width, item);
    }

    public ActionBarMenuItem addItemWithColor(int id, int icon, int iconColor) {
        ActionBarMenuItem item = addItem(id, icon);
        // Replaces the colour given at creation; the nullable variant below keeps the menu's
        // default colour when iconColor is null.
        item.setIconColor(iconColor);
        return item;
    }

    public ActionBarMenuItem addItemWithNullableColor(int id, int icon, Integer iconColor) {
        ActionBarMenuItem item = addItem(id, icon);
        if (iconColor != null) {
            item.setIconColor(iconColor);
        }
        return item;
    }

    public ActionBarMenuItem addItem(int id, CharSequence text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, parentActionBar.getItemsBackgroundColor(), itemsColor());
        item.setText(text);
        // Text items take their natural width instead of the 48dp of icon items.
        return addItem(id, LayoutHelper.WRAP_CONTENT, item);
    }

    public ActionBarMenuItem addItem(int id, CharSequence text, int textColor) {
        ActionBarMenuItem item = addItem(id, text);
        item.setTextColor(textColor);
        return item;
    }

    /**
     * A text button as the item itself (a TextView the caller may recolour, relabel or disable);
     * its taps reach the menu's listener under id like any other item.
     */
    public TextView addTextItem(int id, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Coloured once, here: updateItemsColor recolours only ActionBarMenuItem children, so a
        // later recolour of the bar leaves this text as it is.
        textView.setTextColor(itemsColor());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        addItem(id, textView);
        return textView;
    }

    public View addItem(int id, View view) {
        // The view's own tag is replaced by the id. Such a view gets no drop-down or search
        // handling and no holder; a tap only passes the id on.
        view.setTag(id);
        addView(view, new LinearLayout.LayoutParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        view.setOnClickListener(v -> onItemClick(id));
        return view;
    }

    public ActionBarMenuItem getItem(int id) {
        // findViewWithTag compares tags with equals, so the boxed id matches the Integer tag. The
        // result is null when no view has the id or when the matching view is a plain view.
        View view = findViewWithTag(id);
        return view instanceof ActionBarMenuItem ? (ActionBarMenuItem) view : null;
    }

    public void showItem(int id) {
        View view = findViewWithTag(id);
        if (view != null) {
            // Unknown ids are ignored; GONE, unlike INVISIBLE, lets the row close the gap.
            view.setVisibility(VISIBLE);
        }
    }

    public void hideItem(int id) {
        View view = findViewWithTag(id);
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    public LinkedHashMap<Integer, ActionBarItemHolder> getMenuItemHelpers() {
        return menuItemHelpers;
    }

    public void clearItems() {
        // Views and holders are dropped together, so the ids can be reused. The container of a
        // search item, which is a child of this menu, goes as well.
        removeAllViews();
        menuItemHelpers.clear();
    }

    public void onItemClick(int id) {
        // Every tap ends here: top-level items, plain views and drop-down sub items alike. With no
        // listener set on the bar, the tap is dropped.
        if (parentActionBar.actionBarMenuOnItemClick != null) {
            parentActionBar.actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    void updateItemsColor(int color) {
        // Each ActionBarMenuItem also stores the colour, so its clear-button cross follows it;
        // text colours of text items are not changed here.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) view).setIconColor(color);
            }
        }
    }

    void updateItemsBackgroundColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                // Each item gets its own new selector drawable built from color.
                view.setBackground(Theme.createSelectorDrawable(color));
            }
        }
    }

    /** While a search field is open, only the search item and the always-shown items stay. */
    void onSearchFieldVisibilityChanged(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ActionBarMenuItem item = (ActionBarMenuItem) view;
                if (!item.isSearchField() && !item.isAlwaysShow()) {
                    if (visible) {
                        // Records whether the item was showing before, so closing the search
                        // brings back only the items it hid and not the ones the screen had hidden
                        // itself.
                        item.hiddenBySearch = item.getVisibility() == VISIBLE;
                        item.setVisibility(GONE);
                    } else if (item.hiddenBySearch) {
                        item.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Closes every open search field; each close can still be refused by the listener's
     * canCollapseSearch.
     */
    void closeSearchField() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem && ((ActionBarMenuItem) view).isSearchFieldOpen()) {
                ((ActionBarMenuItem) view).toggleSearch(false);
            }
        }
    }

    /**
     * Uses only the first search item. Opening clears the field, so the text is written after
     * toggleSearch, and setSelection(text.length()) puts the cursor at its end.
     */
    void openSearchField(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem && ((ActionBarMenuItem) view).isSearchField()) {
                ActionBarMenuItem item = (ActionBarMenuItem) view;
                item.toggleSearch(true);
                item.getSearchField().setText(text);
                item.getSearchField().setSelection(text.length());
                return;
            }
        }
    }
}
