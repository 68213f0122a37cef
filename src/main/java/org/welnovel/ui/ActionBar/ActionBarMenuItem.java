/*
 * Builds its parts on demand: an icon view from the start, a text view on the first setText (which
 * hides the icon), a vertical layout on the first sub item, and a search container on
 * setIsSearchField(true). Sub items are rows in a PopupWindow that drops down over the item; a tap
 * on one closes it and passes the row's id through the parent menu. The search container is added
 * to the parent menu, not to this item. Opening it hides this item in its place, and the owning
 * bar is told through parentMenu.parentActionBar so the other items can step aside. Search events
 * go to an optional ActionBarMenuItemSearchListener.
 */
package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/**
 * One item of an ActionBarMenu: an icon or a text. It can hold a drop-down of sub items (each
 * reports its own id to the bar's listener) or be the bar's search item, whose field takes the
 * place of the title while open.
 */
public class ActionBarMenuItem extends FrameLayout {

    /** Receives the search field's events; every callback is optional. */
    public static class ActionBarMenuItemSearchListener {
        public void onSearchExpanded() {
        }

        public void onSearchCollapsed() {
        }

        /**
         * Returning false keeps an open field open when toggleSearch tries to close it.
         */
        public boolean canCollapseSearch() {
            return true;
        }

        /**
         * Also fires for the clearing that toggleSearch does on opening, whenever that clearing
         * changes the text.
         */
        public void onTextChanged(EditText editText) {
        }

        /**
         * Called once per IME action or hardware Enter key-down; key-up events are swallowed
         * without a call.
         */
        public void onTextSubmitted(EditText editText) {
        }

        /**
         * Called after each tap on the clear button, even when the field was already empty.
         */
        public void onSearchCleared() {
        }

        /**
         * Called right after onSearchExpanded on every opening.
         */
        public void onSearchStarted() {
        }

        /**
         * Consulted only when opening; an open field can still be closed while this returns false.
         */
        public boolean isSearchEnabled() {
            return true;
        }
    }

    public ImageView iconView;
    public TextView textView;
    private final ActionBarMenu parentMenu;
    /**
     * Created by the first sub item and reused as the content of every PopupWindow that
     * toggleSubMenu builds.
     */
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;
    /**
     * Ids in the order they were added. It never shrinks: hiding a sub item keeps its id here.
     */
    private final ArrayList<Integer> subItemIds = new ArrayList<>();
    private boolean isSearchField;
    private boolean searchFieldOpen;
    private FrameLayout searchContainer;
    private EditText searchField;
    private ImageView clearButton;
    private ActionBarMenuItemSearchListener listener;
    private boolean alwaysShow;
    private boolean checked;
    private Paint checkedPaint;
    /**
     * 0 means no tint. It is read again by setText when the text view is made and by the clear
     * button's cross on each draw.
     */
    private int iconColor;
    /**
     * Set and read only by ActionBarMenu.onSearchFieldVisibilityChanged, to restore just the items
     * the search hid.
     */
    boolean hiddenBySearch;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        super(context);
        parentMenu = menu;
        this.iconColor = iconColor;
        // A backgroundColor of 0 leaves the item without a touch selector.
        if (backgroundColor != 0) {
            setBackground(Theme.createSelectorDrawable(backgroundColor));
        }
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // An iconColor of 0 leaves the icon untinted.
        if (iconColor != 0) {
            iconView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIconColor(int color) {
        // Stored as well, so the clear button's cross and a text view made later follow it; a text
        // view that already exists keeps its colour.
        iconColor = color;
        iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public void setText(CharSequence text) {
        // The text view is made once and later calls only swap the text. The icon is hidden from
        // then on, so an item shows either a text or an icon.
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            textView.setTextColor(iconColor != 0 ? iconColor : Theme.getColor("actionBarDefaultIcon"));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
            iconView.setVisibility(GONE);
        }
        textView.setText(text);
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /** A red dot at the icon's top right while checked (an unread notice, an unset option). */
    public void setChecked(boolean value) {
        checked = value;
        setWillNotDraw(false);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (checked) {
            // The paint and its colour are set up once, on the first checked draw.
            if (checkedPaint == null) {
                checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                checkedPaint.setColor(Theme.getColor("key_red_notice_color"));
            }
            // Centre 9dp right of and 9dp above the item's centre, radius 4dp; for a 48dp-square
            // item that is the point (33dp, 15dp).
            canvas.drawCircle(getWidth() / 2f + AndroidUtilities.dp(9), getHeight() / 2f - AndroidUtilities.dp(9), AndroidUtilities.dp(4), checkedPaint);
        }
    }

    /** Whether the item shows in the menu at all. */
    public void setVisibleInMenu(boolean value) {
        setVisibility(value ? VISIBLE : GONE);
    }

    /** An always-shown item stays visible while the bar's search field is open. */
    public void setAlwaysShow(boolean value) {
        alwaysShow = value;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public boolean hasSubMenu() {
        // True only once a sub item exists, and hidden sub items still count; ActionBarMenu's tap
        // handler uses this to pick the drop-down over onItemClick.
        return popupLayout != null && popupLayout.getChildCount() > 0;
    }

    private void createPopupLayout() {
        // Runs once; later sub items go into the same layout.
        if (popupLayout != null) {
            return;
        }
        popupLayout = new LinearLayout(getContext());
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor("actionBarDefaultSubmenuBackground")));
        popupLayout.setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
    }

    public TextView addSubItem(int id, Drawable icon, CharSequence text) {
        return addSubItemWithColors(id, icon, text, Theme.getColor("actionBarDefaultSubmenuItem"), 0);
    }

    public TextView addSubItem(int id, int icon, CharSequence text) {
        // An icon of 0 means no icon; otherwise the resource is loaded with Context.getDrawable.
        return addSubItem(id, icon != 0 ? getContext().getDrawable(icon) : null, text);
    }

    /** A sub-item whose icon is tinted with iconColor. */
    public TextView addSubItem(int id, int icon, CharSequence text, int iconColor) {
        return addSubItemWithColors(id, icon != 0 ? getContext().getDrawable(icon) : null, text, Theme.getColor("actionBarDefaultSubmenuItem"), iconColor);
    }

    public TextView addSubItem(int id, CharSequence text) {
        return addSubItem(id, (Drawable) null, text);
    }

    /**
     * Each row is a single-line TextView, 48dp tall and at least 196dp wide, with the icon on the
     * left. The row's id is both its tag, used by getSubItem, and an entry of subItemIds.
     */
    public TextView addSubItemWithColors(int id, Drawable icon, CharSequence text, int textColor, int iconColor) {
        createPopupLayout();
        TextView cell = new TextView(getContext());
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cell.setTextColor(textColor);
        cell.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        cell.setSingleLine(true);
        cell.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        cell.setMinWidth(AndroidUtilities.dp(196));
        cell.setBackground(Theme.getSelectorDrawable(false));
        cell.setText(text);
        if (icon != null) {
            // mutate gives this row its own drawable state, so tinting it leaves other users of
            // the same drawable untouched; an iconColor of 0 leaves it untinted.
            icon = icon.mutate();
            if (iconColor != 0) {
                icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
            }
            cell.setCompoundDrawablePadding(AndroidUtilities.dp(14));
            cell.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        cell.setTag(id);
        cell.setOnClickListener(v -> {
            // The drop-down is dismissed before the id is passed on.
            closeSubMenu();
            parentMenu.onItemClick(id);
        });
        popupLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        subItemIds.add(id);
        return cell;
    }

    public View getSubItem(int id) {
        // Looks only in this item's drop-down, and gives null before the first sub item exists.
        return popupLayout != null ? popupLayout.findViewWithTag(id) : null;
    }

    public ArrayList<Integer> getSubItemIds() {
        return subItemIds;
    }

    public void hideSubItem(int id) {
        View view = getSubItem(id);
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    public void showSubItem(int id) {
        View view = getSubItem(id);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * A tap on an open drop-down closes it; otherwise a new PopupWindow is built for each opening.
     */
    public void toggleSubMenu() {
        if (popupLayout == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            closeSubMenu();
            return;
        }
        // A view can have only one parent, so the layout is detached from the previous window
        // before it is shown again.
        if (popupLayout.getParent() != null) {
            ((android.view.ViewGroup) popupLayout.getParent()).removeView(popupLayout);
        }
        popupWindow = new PopupWindow(popupLayout, LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the focusable flag and the set background, a touch outside the window
        // dismisses it.
        popupWindow.setOutsideTouchable(true);
        // Aligned with the item's right edge and shifted 8dp left; the y offset of minus the
        // height plus 8dp puts the window's top 8dp below the item's top, so for a 48dp item the
        // offset is -40dp.
        popupWindow.showAsDropDown(this, -AndroidUtilities.dp(8), -getHeight() + AndroidUtilities.dp(8), Gravity.RIGHT);
    }

    public void closeSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Puts a shown drop-down back under the item after the item moved. */
    public void relayout() {
        requestLayout();
        if (popupWindow != null && popupWindow.isShowing()) {
            // Same offsets as when the window was opened; width and height of -1 keep its current
            // size.
            popupWindow.update(this, -AndroidUtilities.dp(8), -getHeight() + AndroidUtilities.dp(8), -1, -1);
        }
    }

    /**
     * The container is built only the first time this is turned on. Turning it off only clears the
     * flag; the container stays in the menu.
     */
    public ActionBarMenuItem setIsSearchField(boolean value) {
        isSearchField = value;
        if (value && searchContainer == null) {
            searchContainer = new FrameLayout(getContext());
            searchContainer.setVisibility(GONE);
            searchField = new EditText(getContext());
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            searchField.setHintTextColor(Theme.getColor("actionBarDefaultSubtitle"));
            searchField.setBackground(null);
            searchField.setSingleLine(true);
            searchField.setPadding(0, 0, 0, 0);
            // The keyboard does not go full-screen in landscape, and its action key shows Search.
            searchField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                // A hardware Enter arrives as down and then up; only the down, or an IME action
                // without an event, submits. Returning true every time keeps the key from doing
                // anything else.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (listener != null) {
                    listener.onTextSubmitted(searchField);
                }
                return true;
            });
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                    }
                    // The clear button shows only while there is text; INVISIBLE keeps its 48dp
                    // space in the container.
                    clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The field is 36dp tall, 6dp from the left and 48dp from the right, which leaves room
            // for the clear button.
            searchContainer.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.CENTER_VERTICAL, 6, 0, 48, 0));
            clearButton = new ImageView(getContext());
            clearButton.setScaleType(ImageView.ScaleType.CENTER);
            clearButton.setImageDrawable(new CloseDrawable());
            clearButton.setVisibility(INVISIBLE);
            clearButton.setOnClickListener(v -> {
                // Focus and the keyboard come back whether or not there was text to clear.
                if (searchField.length() != 0) {
                    searchField.setText("");
                }
                searchField.requestFocus();
                AndroidUtilities.showKeyboard(searchField);
                if (listener != null) {
                    listener.onSearchCleared();
                }
            });
            // A 48dp-wide button at the right edge, over the room the field leaves free.
            searchContainer.addView(clearButton, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            // the field lies in the menu before its items, not in this item: while it is open the
            // item is hidden in its place, and the screen may hide every item without hiding the field
            parentMenu.addView(searchContainer, 0, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));
        }
        return this;
    }

    public boolean isSearchField() {
        return isSearchField;
    }

    public boolean isSearchFieldOpen() {
        return searchFieldOpen;
    }

    public EditText getSearchField() {
        return searchField;
    }

    public ActionBarMenuItem setSearchListener(ActionBarMenuItemSearchListener value) {
        listener = value;
        return this;
    }

    /** What a tap on this item does, through the menu's listener (the item's id is its tag). */
    public ActionBarMenuItem setOnClick(View.OnClickListener onClick) {
        // The holder is looked up under this item's tag, the id ActionBarMenu.addItem set; when no
        // holder is stored there, nothing changes.
        org.welnovel.ui.ActionBar.builder.ActionBarItemHolder holder = parentMenu.getMenuItemHelpers().get((Integer) getTag());
        if (holder != null) {
            holder.setClickListener(onClick);
        }
        return this;
    }

    /** What a tap on the sub item with this id does, through the menu's listener. */
    public ActionBarMenuItem addSubItem(int id, View.OnClickListener onClick) {
        // Stores a holder under id in the menu's map and replaces any holder already there,
        // including a top-level item's with the same id. No row is added to the drop-down by this
        // call.
        org.welnovel.ui.ActionBar.builder.ActionBarItemHolder holder = new org.welnovel.ui.ActionBar.builder.ActionBarItemHolder();
        holder.setClickListener(onClick);
        parentMenu.getMenuItemHelpers().put(id, holder);
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /** A dimmed item is shown faded; it still takes taps. */
    public void setDimmed(boolean dimmed) {
        setAlpha(dimmed ? 0.5f : 1.0f);
    }

    public void clearSearchText() {
        // When the field held text, the text watcher fires, so the listener's onTextChanged runs
        // and the clear button hides.
        if (searchField != null) {
            searchField.setText("");
        }
    }

    /** Opens or closes the search field; closing asks the listener first. */
    public boolean toggleSearch(boolean openKeyboard) {
        // Returns false with nothing changed when there is no search container, when
        // isSearchEnabled turns down an opening, or when canCollapseSearch turns down a closing.
        if (searchContainer == null || (listener != null && !listener.isSearchEnabled() && !searchFieldOpen)) {
            return false;
        }
        if (searchFieldOpen) {
            if (listener != null && !listener.canCollapseSearch()) {
                return false;
            }
            // Closing keeps whatever was typed; only an opening clears the field.
            searchFieldOpen = false;
            searchContainer.setVisibility(GONE);
            // The item comes back in the place the container leaves.
            setVisibility(VISIBLE);
            searchField.clearFocus();
            AndroidUtilities.hideKeyboard(searchField);
            parentMenu.parentActionBar.onSearchFieldVisibilityChanged(false);
            if (listener != null) {
                listener.onSearchCollapsed();
            }
        } else {
            searchFieldOpen = true;
            setVisibility(GONE);
            searchContainer.setVisibility(VISIBLE);
            // The bar is told before the field is cleared and focused, so the other items are
            // already hidden when the clearing's text change fires.
            parentMenu.parentActionBar.onSearchFieldVisibilityChanged(true);
            searchField.setText("");
            searchField.requestFocus();
            if (openKeyboard) {
                AndroidUtilities.showKeyboard(searchField);
            }
            if (listener != null) {
                listener.onSearchExpanded();
                listener.onSearchStarted();
            }
        }
        return true;
    }

    /** The cross of the clear button. */
    private class CloseDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CloseDrawable() {
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // The colour is read on each draw, so a later setIconColor shows at the next draw of
            // the cross.
            paint.setColor(iconColor != 0 ? iconColor : Theme.getColor("actionBarDefaultIcon"));
            float cx = getBounds().centerX();
            float cy = getBounds().centerY();
            // Arms reach 6dp from the centre; in the 24dp intrinsic box that leaves a 6dp margin
            // on each side.
            float r = AndroidUtilities.dp(6);
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx + r, cy - r, cx - r, cy + r, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return AndroidUtilities.dp(24);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(24);
        }

        /**
         * Alpha and colour filters are ignored; the cross's look follows iconColor alone.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /** A fixed width for the item, in pixels. */
    public void setItemWidth(int width) {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // Before the item has layout params, only a minimum width can be set. Once it has them,
        // the width is replaced and setLayoutParams asks for a new layout.
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        } else {
            setMinimumWidth(width);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    private TextView searchFieldCaption;

    /** A caption before the search field's text (who the search is limited to); null removes it. */
    public void setSearchFieldCaption(CharSequence caption) {
        // Does nothing until setIsSearchField(true) has built the container.
        if (searchContainer == null) {
            return;
        }
        // The caption view is made once and laid over the field at the container's left, 6dp in.
        if (searchFieldCaption == null) {
            searchFieldCaption = new TextView(getContext());
            searchFieldCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchFieldCaption.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            searchFieldCaption.setSingleLine(true);
            searchContainer.addView(searchFieldCaption, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 6, 0, 0, 0));
        }
        boolean show = !android.text.TextUtils.isEmpty(caption);
        searchFieldCaption.setText(caption);
        searchFieldCaption.setVisibility(show ? VISIBLE : GONE);
        // Measured with no limits, so its full width is known before layout. The field's left
        // padding becomes that width plus 6dp, so typed text starts after the caption: a 60px
        // caption at density 2 gives 72px. An empty caption sets the padding back to 0.
        searchFieldCaption.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        searchField.setPadding(show ? searchFieldCaption.getMeasuredWidth() + AndroidUtilities.dp(6) : 0, 0, 0, 0);
    }

    /** A progress mark in the search field while a search runs. */
    public void setShowSearchProgress(boolean show) {
        // Shown by fading the clear button to half opacity; nothing happens before the search
        // field exists.
        if (clearButton != null) {
            clearButton.setAlpha(show ? 0.5f : 1f);
        }
    }
}
