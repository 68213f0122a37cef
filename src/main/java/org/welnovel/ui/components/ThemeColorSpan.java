/*
 * Paints the characters it covers in a theme color looked up by key, so the text color follows
 * theme changes without the text being rebuilt.
 */
package org.welnovel.ui.components;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.annotation.NonNull;

import org.welnovel.ui.ActionBar.Theme;

public class ThemeColorSpan extends CharacterStyle implements UpdateAppearance {

    private String colorKey;
    private final Theme.ThemeResourcesProvider resourcesProvider;
    private int resolvedColor;

    public ThemeColorSpan(String colorKey) {
        this(colorKey, null);
    }

    public ThemeColorSpan(String colorKey, Theme.ThemeResourcesProvider resourcesProvider) {
        super();
        this.colorKey = colorKey;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint p) {
        // The color is looked up on every redraw rather than in the constructor, so the current
        // theme applies; with the one-argument constructor the provider passed is null.
        resolvedColor = Theme.getColor(colorKey, resourcesProvider);
        int baseColor = p.getColor();
        if (baseColor != resolvedColor) {
            p.setColor(resolvedColor);
        }
    }
}
