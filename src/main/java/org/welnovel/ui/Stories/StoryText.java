package org.welnovel.ui.Stories;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;

/** The title of the header above a message that carries a story (ForwardHeaderLayout). */
public class StoryText {

    public static CharSequence getText() {
        return LocaleController.getString("Story", R.string.Story);
    }
}
