/*
 * Lays out a vertical, centred column: a grey hint with a rounded blue New Group button below it,
 * padded 48dp top and bottom. setHint sets the hint text and setCreateVisible shows or removes the
 * button. The cell registers itself as the button's listener, so every tap arrives at onClick.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The placeholder of an empty list of nearby groups: a hint and, where offered, a button that
 * creates a group at the user's place (the button's tap goes to onClick).
 */
public class CreateLocationGroupCell extends LinearLayout implements View.OnClickListener {

    private final TextView hintView;
    private final TextView createButton;

    public CreateLocationGroupCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 48dp of padding above and below keeps the placeholder away from the list's edges.
        setPadding(0, AndroidUtilities.dp(48), 0, AndroidUtilities.dp(48));

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        hintView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 24, 0, 24, 0));

        createButton = new TextView(context);
        createButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        createButton.setTextColor(0xffffffff);
        createButton.setGravity(Gravity.CENTER);
        createButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        // The corner radius is 18dp, half the button's 36dp height, so the ends are semicircles;
        // white text sits on the theme's blue.
        createButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(18), Theme.getColor("windowBackgroundWhiteBlueText")));
        createButton.setText(LocaleController.getString("NewGroup", R.string.NewGroup));
        // The cell itself takes the tap, through its onClick.
        createButton.setOnClickListener(this);
        // 16dp top margin separates the button from the hint.
        addView(createButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    public void setCreateVisible(boolean visible) {
        // GONE also gives up the button's space, so the column shrinks to the hint and padding.
        createButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The create button was tapped; the list that shows the cell says what follows. */
    @Override
    public void onClick(View v) {
    }
}
