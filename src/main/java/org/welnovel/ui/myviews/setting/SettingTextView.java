package org.welnovel.ui.myviews.setting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * The one-line text of a settings row (a subtitle or value beside the row's title), ending in an
 * ellipsis when it does not fit.
 */
public class SettingTextView extends TextView {

    public SettingTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
