package org.welnovel.ui.logins.model;

import android.graphics.drawable.Drawable;

/**
 * What backup_mnemonic_activity shows on its go-ahead button: its text, text colour and
 * background.
 */
public class MnemonicViewModel {

    private final String text;
    private final int textColor;
    private final Drawable background;

    public MnemonicViewModel(String text, int textColor, Drawable background) {
        this.text = text;
        this.textColor = textColor;
        this.background = background;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getBackground() {
        return background;
    }
}
