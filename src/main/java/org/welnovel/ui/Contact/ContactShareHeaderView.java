/*
 * Builds a two-row header for a contact list, stacked vertically inside this FrameLayout: a 48dp
 * search bar on top and a tappable 64dp share row beneath it. Taps on the share row go to the
 * ShareCallback given to setShareCallback. Search events go to whatever listener is passed to the
 * SearchView through either setter, so callers wire both after construction.
 */
package org.welnovel.ui.Contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.SearchView;

public class ContactShareHeaderView extends FrameLayout {
    private SearchView searchView;
    private ShareCallback shareCallback;

    public interface ShareCallback {
        void onShare();
    }

    public ContactShareHeaderView(@NonNull Context context) {
        super(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout);

        // Search View
        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("SearchContact", R.string.SearchContact));
        // Tapping the bar opens search mode only when it is not already open, so repeated taps do
        // not call showSearch again.
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchView.isSearchMode())
                    searchView.showSearch();
            }
        });
        linearLayout.addView(searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));

        // Share View
        FrameLayout layout = new FrameLayout(context);
        // The background is chosen once, when the view is built: near-black for a dark theme and
        // white otherwise.
        layout.setBackgroundColor(Color.parseColor(Theme.isCurrentThemeDark() ? "#ff1c1c1e" : "#ffffffff"));
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setShareCallback must be called before the row
                // can be tapped.
                shareCallback.onShare();
            }
        });
        linearLayout.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64)));

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams icomLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        icomLp.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_contact_sharepotato);
        // MULTIPLY multiplies each pixel's channels by the theme color's, so white parts of the
        // icon take on the tint and black parts stay black.
        drawable.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY);
        imageView.setImageDrawable(drawable);
        layout.addView(imageView, icomLp);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setText(LocaleController.getString("SharePotato", R.string.SharePotato));
        textView.setTextColor(Theme.getColor(Theme.key_contact_share_text));
        FrameLayout.LayoutParams textLp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        // The 59dp start margin leaves room for the icon and its 16dp margins. Under RTL the
        // margin moves to the right, so the text still clears the icon, whose margins are equal on
        // both sides.
        textLp.setMargins(LocaleController.isRTL ? 0 : AndroidUtilities.dp(59), 0, LocaleController.isRTL ? AndroidUtilities.dp(59) : 0, 0);
        layout.addView(textView, textLp);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }

    /**
     * Both setters pass the listener to the same SearchView.setCallback, so either one sets the
     * search listener.
     */
    public void setSearchCallback(SearchView.SearchListener callback) {
        searchView.setCallback(callback);
    }

    public void setSearchQueryCallback(SearchView.SearchListener callback) {
        searchView.setCallback(callback);
    }
}
