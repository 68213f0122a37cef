/*
 * Wraps another theme resources provider and forwards its calls to it, except getOverrideColor,
 * which first looks the key up in the overrides map. Subclasses are expected to fill overrides
 * from init, which the constructor calls once the delegate is set.
 */
package org.welnovel.ui;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welnovel.ui.ActionBar.Theme;

public class DelegatingResourcesProvider implements Theme.ThemeResourcesProvider {

    Theme.ThemeResourcesProvider delegate;

    public Map overrides = new HashMap();

    public DelegatingResourcesProvider(Theme.ThemeResourcesProvider resourcesProvider) {
        this.delegate = resourcesProvider;
        init();
    }

    /**
     * Empty hook run from the constructor. It runs before a subclass's own field initializers, so
     * an override can rely on delegate but not on fields the subclass declares.
     */
    public void init(){}

    @Override
    public int getColor(String key) {
        return delegate.getColor(key);
    }

    @Override
    public ColorFilter getColorFilter() {
        return delegate.getColorFilter();
    }

    @Override
    public boolean isDark() {
        return delegate.isDark();
    }

    @Override
    public int getOverrideColor(String key) {
        // The key's position in keySet iteration order is used to fetch the value at the same
        // position in values(). For an unchanged HashMap both views iterate in the same order, so
        // the value belongs to the key.
        int index = new ArrayList(overrides.keySet()).indexOf(key);
        if (index >= 0) {
            return ((Integer) valueAt(overrides, index));
        }
        return delegate.getOverrideColor(key);
    }

    @Override
    public void setColor(int key, int color) {
        delegate.setColor(key, color);
    }

    @Override
    public Paint getPaint(String paintKey) {
        return delegate.getPaint(paintKey);
    }

    @Override
    public Drawable getDrawable(String drawableKey) {
        return delegate.getDrawable(drawableKey);
    }

    @Override
    public int getDefaultColor(String key) {
        return delegate.getDefaultColor(key);
    }


    /**
     * Walks the map's values in iteration order and returns the one at index, or null when index
     * is negative or not below the size; this is linear in the index.
     */
    public <K, V> V valueAt(Map<K, V> map, int index) {
        if (index >= 0 && index < map.size()) {
            int i = 0;
            for (V value : map.values()) {
                if (i == index) {
                    return value;
                }
                i++;
            }
        }
        return null;
    }


}
