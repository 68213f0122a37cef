/*
 * Builds a list cell in code with a start-side icon, a title and an end-side arrow, plus an
 * optional bottom divider and an optional dot counter. Gravity, padding and margins are mirrored
 * when LocaleController.isRTL is set, so the start and end sides swap together. The full
 * constructor creates every child. The short constructor forwards with no counter, and setCount
 * then cannot be used.
 */
package ui.friends;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.DotCounterView;

public class IconTextCell extends FrameLayout {

    private TextView titleText;
    private ImageView icon;
    private ImageView arrowIcon;
    private DotCounterView dotCounter ;

    /**
     * Forwards with drawCounter false, so no counter view is made.
     */
    public IconTextCell(Context context, boolean divider) {
        this(context,divider,false);
    }

    public void hideArrow(){
        arrowIcon.setVisibility(View.GONE);
    }

    /**
     * Needs a cell built with drawCounter true; otherwise dotCounter is null and this call throws
     * a NullPointerException.
     */
    public void setCount(int count){
        dotCounter.setCount(count);
    }

    /**
     * Neither constructor sets the icon or title, so they come only from this method, which can be
     * called again to change them.
     */
    public void setContent(Drawable drawable,String title){
        icon.setImageDrawable(drawable);
        titleText.setText(title);
    }

    public IconTextCell(Context context, boolean divider,boolean drawCounter){
        super(context);
        // The 16dp side padding insets all children, so the 52dp offsets below are measured from
        // inside it.
        setPadding(AndroidUtilities.dp(16.0F),  0, AndroidUtilities.dp(16.0F),0);

        icon = new ImageView(context);
        icon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)));
        titleText.setTextColor(Theme.getColor(Theme.key_listItemText));
        // The 52dp start padding moves the title clear of the icon, which sits at the same start
        // edge; in RTL the padding moves to the right side.
        titleText.setPadding((LocaleController.isRTL ? 0 : AndroidUtilities.dp(52)),  0, (LocaleController.isRTL ? AndroidUtilities.dp(52) : 0), 0);

        arrowIcon = new ImageView(context);
        int iconSize = AndroidUtilities.dp(16.0F);
        arrowIcon.setLayoutParams(new LayoutParams(iconSize, iconSize, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        arrowIcon.setImageResource(R.drawable.icon_list_arrow);
        // The arrow gets a fixed gray tint instead of a theme color, so it looks the same in both
        // themes.
        arrowIcon.setColorFilter(Color.parseColor("#BBBBBB"));

        addView(icon);
        addView(titleText);
        addView(arrowIcon);

        // The divider starts 52 units in from the start side, lining up with the title text rather
        // than with the icon.
        if (divider) {
            View dividerView = new View(context);
            dividerView.setBackgroundColor(Theme.getColor("key_global_divider"));
            addView(dividerView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 1.0F, Gravity.BOTTOM, LocaleController.isRTL ? 0.0F : 52, 0.0F, LocaleController.isRTL ? 52 : 0.0F, 0.0F));
        }

        if(drawCounter){
            dotCounter = new DotCounterView(context);
            // The counter takes the same end gravity as the arrow and is pushed 7dp in from that
            // edge.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT));
            layoutParams.setMargins(LocaleController.isRTL ? AndroidUtilities.dp(7.0F) : 0, 0, LocaleController.isRTL ? 0 : AndroidUtilities.dp(7.0F), 0);
            dotCounter.setLayoutParams(layoutParams);
            addView(dotCounter);
        }

        // The selector background gives the whole cell pressed-state feedback.
        setBackground(Theme.getSelectorDrawable(true));
    }
}
