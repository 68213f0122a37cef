/*
 * Maps one theme colour key to the things painted in that colour and repaints them when the colour
 * changes. A description is built once with a target object, a bit mask of FLAG_ constants,
 * optional child classes with field names, paints, drawables, a delegate and the key. setColor
 * first stores the colour in Theme under the key, then tints the paints and drawables, then
 * updates the target. The target is handled as an ActionBar, as a single View, or as a ViewGroup
 * whose children are matched by class, and the delegate is called last.
 */
package org.welnovel.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Says which colour key paints what part of a screen: a view (its background, text, image or,
 * for an ActionBar, its items and title), the given paints and drawables, and the views of the
 * listed classes. {@link #setColor} repaints them in a colour.
 */
public class ThemeDescription {

    /**
     * Each flag is one bit, so flags combine with | and are tested with (changeFlags & FLAG) != 0.
     */
    public static final int FLAG_BACKGROUND = 0x00000001;
    public static final int FLAG_LINKCOLOR = 0x00000002;
    public static final int FLAG_TEXTCOLOR = 0x00000004;
    public static final int FLAG_IMAGECOLOR = 0x00000008;
    public static final int FLAG_CELLBACKGROUNDCOLOR = 0x00000010;
    public static final int FLAG_BACKGROUNDFILTER = 0x00000020;
    public static final int FLAG_AB_ITEMSCOLOR = 0x00000040;
    public static final int FLAG_AB_TITLECOLOR = 0x00000080;
    public static final int FLAG_AB_SELECTORCOLOR = 0x00000100;
    public static final int FLAG_AB_AM_ITEMSCOLOR = 0x00000200;
    public static final int FLAG_AB_SUBTITLECOLOR = 0x00000400;
    public static final int FLAG_PROGRESSBAR = 0x00000800;
    public static final int FLAG_SELECTOR = 0x00001000;
    public static final int FLAG_CHECKBOX = 0x00002000;
    public static final int FLAG_CHECKBOXCHECK = 0x00004000;
    public static final int FLAG_LISTGLOWCOLOR = 0x00008000;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 0x00010000;
    public static final int FLAG_USEBACKGROUNDDRAWABLE = 0x00020000;
    public static final int FLAG_CHECKTAG = 0x00040000;
    public static final int FLAG_SECTIONS = 0x00080000;
    public static final int FLAG_AB_AM_BACKGROUND = 0x00100000;
    public static final int FLAG_AB_AM_TOPBACKGROUND = 0x00200000;
    public static final int FLAG_AB_AM_SELECTORCOLOR = 0x00400000;
    public static final int FLAG_HINTTEXTCOLOR = 0x00800000;
    public static final int FLAG_CURSORCOLOR = 0x01000000;
    public static final int FLAG_FASTSCROLL = 0x02000000;
    public static final int FLAG_AB_SEARCHPLACEHOLDER = 0x04000000;
    public static final int FLAG_AB_SEARCH = 0x08000000;
    public static final int FLAG_AB_SUBMENUITEM = 0x10000000;
    public static final int FLAG_AB_SUBMENUBACKGROUND = 0x20000000;
    public static final int FLAG_TEXTCOLOR_SECONDARY = 0x40000000;
    /**
     * This is the sign bit, so the int is negative, but the & test against it still works like any
     * other bit.
     */
    public static final int FLAG_LISTVIEW_BACKGROUND = 0x80000000;
    /**
     * The aliases below reuse existing bits rather than adding new ones, so OR-ing an alias with
     * its base flag changes nothing.
     */
    public static final int FLAG_LISTSELECTOR = FLAG_SELECTOR;
    public static final int FLAG_LISTGLOW = FLAG_LISTGLOWCOLOR;
    public static final int FLAG_HINTTEXT = FLAG_HINTTEXTCOLOR;
    public static final int FLAG_CURSOR = FLAG_CURSORCOLOR;
    /**
     * Sets two bits at once; in setColor only the hint bit has an effect on text views.
     */
    public static final int FLAG_INPUTFIELD = FLAG_HINTTEXTCOLOR | FLAG_CURSORCOLOR;
    public static final int FLAG_INPUT_BACKGROUND = FLAG_BACKGROUNDFILTER;
    public static final int FLAG_TITLECOLOR = FLAG_AB_TITLECOLOR;
    public static final int FLAG_TITLE_COLOR = FLAG_AB_TITLECOLOR;
    public static final int FLAG_TITLE = FLAG_AB_TITLECOLOR;
    public static final int FLAG_TITLETEXT = FLAG_AB_TITLECOLOR;
    public static final int FLAG_SELECTORCOLOR = FLAG_AB_SELECTORCOLOR;
    public static final int FLAG_SELECTOR_COLOR = FLAG_AB_SELECTORCOLOR;
    public static final int FLAG_ICON = FLAG_IMAGECOLOR;
    public static final int FLAG_ICON_COLOR = FLAG_IMAGECOLOR;
    public static final int FLAG_SUBMENU_ITEM = FLAG_AB_SUBMENUITEM;
    public static final int FLAG_SUBMENU_BACKGROUND = FLAG_AB_SUBMENUBACKGROUND;
    public static final int FLAG_TEXT = FLAG_TEXTCOLOR;
    public static final int FLAG_FILL = FLAG_BACKGROUND;
    public static final int FLAG_SHADOW = FLAG_BACKGROUNDFILTER;
    public static final int FLAG_ACTIVATED = FLAG_DRAWABLESELECTEDSTATE;

    /** Repaints what a screen draws itself when its key's colour changes. */
    public interface ThemeDescriptionDelegate {
        /**
         * Called at the end of setColor, after Theme already holds the new colour for the key.
         */
        void didSetColor(String key, int color);
    }

    /**
     * Typed as Object because it may be an ActionBar, a plain View or a ViewGroup, and setColor
     * picks the branch by its runtime type.
     */
    private final Object viewToInvalidate;
    private final int changeFlags;
    private final Class<?>[] listClasses;
    /**
     * Names of fields declared directly in each listed class; each field's value is recoloured
     * when it is a TextView or ImageView.
     */
    private final String[] listClassesFields;
    private final Paint[] paintToUpdate;
    private final Drawable[] drawablesToUpdate;
    private final ThemeDescriptionDelegate delegate;
    private final String currentKey;

    public ThemeDescription(Object view, int flags, Class<?>[] classes, Paint paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        // Takes one paint, wrapped into an array, and no field names, so listed children only get
        // FLAG_CELLBACKGROUNDCOLOR.
        this(view, flags, classes, null, paint != null ? new Paint[]{paint} : null, drawables, themeDescriptionDelegate, key);
    }

    public ThemeDescription(Object view, int flags, Class<?>[] classes, String[] classesFields, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        viewToInvalidate = view;
        changeFlags = flags;
        listClasses = classes;
        listClassesFields = classesFields;
        paintToUpdate = paint;
        drawablesToUpdate = drawables;
        delegate = themeDescriptionDelegate;
        currentKey = key;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * Reads the colour from Theme rather than from this object, so after setColor it returns the
     * colour just set.
     */
    public int getSetColor() {
        return Theme.getColor(currentKey);
    }

    /**
     * Stores the colour under the key and repaints the described paints, drawables and view; with
     * listed classes, the container's children of those classes (with FLAG_CHECKTAG only those
     * tagged with the key): their background for FLAG_CELLBACKGROUNDCOLOR, and the text (hint) or
     * image colour of the views their named fields hold.
     */
    public void setColor(int color) {
        // Stored first, so any code run by the repaint calls or the delegate that reads
        // Theme.getColor for this key sees the new value.
        Theme.setColor(currentKey, color, false);
        if (paintToUpdate != null) {
            for (Paint paint : paintToUpdate) {
                if (paint != null) {
                    paint.setColor(color);
                }
            }
        }
        if (drawablesToUpdate != null) {
            for (Drawable drawable : drawablesToUpdate) {
                if (drawable != null) {
                    // SRC_IN keeps the drawable's alpha and replaces its colours, so a shaped icon
                    // keeps its outline and takes the flat colour.
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        }
        // Checked before the plain View case, so an ActionBar gets only these four calls and is
        // not invalidated here.
        if (viewToInvalidate instanceof ActionBar) {
            ActionBar actionBar = (ActionBar) viewToInvalidate;
            if ((changeFlags & FLAG_AB_ITEMSCOLOR) != 0) {
                actionBar.setItemsColor(color, false);
            }
            if ((changeFlags & FLAG_AB_TITLECOLOR) != 0) {
                actionBar.setTitleColor(color);
            }
            if ((changeFlags & FLAG_AB_SELECTORCOLOR) != 0) {
                actionBar.setItemsBackgroundColor(color, false);
            }
            if ((changeFlags & FLAG_BACKGROUND) != 0) {
                actionBar.setBackgroundColor(color);
            }
        } else if (viewToInvalidate instanceof View && listClasses == null) {
            // This branch is reached only without listed classes, so a ViewGroup with a null class
            // list is repainted as a single view.
            View view = (View) viewToInvalidate;
            if ((changeFlags & FLAG_BACKGROUND) != 0) {
                view.setBackgroundColor(color);
            }
            // Flags that do not fit the view's type are skipped without error; a TextView given
            // both text and hint flags gets both colours.
            if ((changeFlags & FLAG_TEXTCOLOR) != 0 && view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            if ((changeFlags & FLAG_HINTTEXTCOLOR) != 0 && view instanceof TextView) {
                ((TextView) view).setHintTextColor(color);
            }
            if ((changeFlags & FLAG_IMAGECOLOR) != 0 && view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            // Invalidating after the setters forces a redraw even when only a colour filter
            // changed.
            view.invalidate();
        } else if (viewToInvalidate instanceof ViewGroup) {
            // Reached only when listClasses is non-null; a target that is a View but not a
            // ViewGroup, with listed classes, is left untouched.
            ViewGroup group = (ViewGroup) viewToInvalidate;
            for (int a = 0; a < group.getChildCount(); a++) {
                View child = group.getChildAt(a);
                // A child that is an instance of two listed classes is processed once for each
                // class.
                for (Class<?> listClass : listClasses) {
                    // Reads as: skip unless the child is of this class and, with FLAG_CHECKTAG,
                    // its tag equals the key; children with another or no tag are skipped.
                    if (!listClass.isInstance(child) || (changeFlags & FLAG_CHECKTAG) != 0 && !currentKey.equals(child.getTag())) {
                        continue;
                    }
                    if ((changeFlags & FLAG_CELLBACKGROUNDCOLOR) != 0) {
                        child.setBackgroundColor(color);
                    }
                    // With no field names the loop body never runs, and only the background and
                    // invalidate steps apply.
                    for (String name : listClassesFields != null ? listClassesFields : new String[0]) {
                        Object target;
                        try {
                            // getDeclaredField finds only fields declared on listClass itself, not
                            // inherited ones; setAccessible lets private fields be read.
                            Field field = listClass.getDeclaredField(name);
                            field.setAccessible(true);
                            target = field.get(child);
                        } catch (ReflectiveOperationException e) {
                            // A missing or unreadable field skips only that name, and the other
                            // fields and the child are still handled.
                            continue;
                        }
                        // With FLAG_HINTTEXTCOLOR a TextView gets only the hint colour and keeps
                        // its text colour; without it the text colour is set.
                        if (target instanceof TextView && (changeFlags & FLAG_HINTTEXTCOLOR) != 0) {
                            ((TextView) target).setHintTextColor(color);
                        } else if (target instanceof TextView) {
                            ((TextView) target).setTextColor(color);
                        } else if (target instanceof ImageView) {
                            ((ImageView) target).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                        }
                    }
                    // Each matched child is redrawn, and the group itself after the loop.
                    child.invalidate();
                }
            }
            group.invalidate();
        }
        // Runs after every repaint, so the delegate can redraw custom content with paints that
        // already hold the colour.
        if (delegate != null) {
            delegate.didSetColor(currentKey, color);
        }
    }
}
