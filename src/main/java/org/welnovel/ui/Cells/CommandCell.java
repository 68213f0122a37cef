/*
 * Builds a list cell with a fixed height, stacking a horizontal row above a thin divider. The row
 * shows a single-line description and, beside it, the command text. setCommandAndDescription fills
 * both labels and keeps the command string so getCommand can return it. onMeasure forces the
 * cell's height no matter what height the parent offers.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class CommandCell extends LinearLayout {

    TextView commandView;
    TextView descriptionView;
    String command;

    public CommandCell(@androidx.annotation.NonNull Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 44, Gravity.CENTER_VERTICAL));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        descriptionView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        // The tag holds the same colour key string that was used for the text colour just above.
        descriptionView.setTag("key_day323232_nightffffff");
        descriptionView.setLines(1);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        commandView = CellFactory.createTextView(layout, descriptionView, LayoutHelper
                        .createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL,
                                0.0f, 0.0f, 8.0f, 0.0f),
                context);
        commandView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        commandView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        commandView.setTag("windowBackgroundWhiteGrayText");
        // Weight 0 with wrap_content keeps the command at its natural width, so a long description
        // is the text that the ellipsis cuts.
        layout.addView(commandView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f, Gravity.CENTER_VERTICAL));

        View view = new View(context);
        view.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        // The height of 1 is in raw pixels, not dp, so the divider stays one pixel thick at every
        // screen density.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.setMargins(AndroidUtilities.dp(17), 0, 0, 0);
        addView(view, dividerParams);
    }

    public String getCommand() {
        return command;
    }

    public void setCommandAndDescription(String command, String description) {
        commandView.setText(command);
        descriptionView.setText(description);
        // getCommand returns this stored string, not the text read back from the view.
        this.command = command;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at exactly 45dp, which holds the 44dp row and the divider. The width
        // spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), MeasureSpec.EXACTLY));
    }
}
