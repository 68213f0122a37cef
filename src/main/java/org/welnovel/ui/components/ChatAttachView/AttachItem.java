package org.welnovel.ui.components.ChatAttachView;

import android.graphics.drawable.Drawable;

/**
 * One cell of an attach or share grid: its id, title, icon and whether it shows.
 */
public class AttachItem {
    private int id;
    private String title;
    private Drawable icon;
    private boolean visible = true;
    private boolean enabled = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /** A disabled cell shows faded. */
    public boolean isEnabled() {
        return enabled;
    }
}
