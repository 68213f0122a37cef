/*
 * Shows every region the phone number library supports as a row with its flag and name, and
 * optionally its calling code, sorted by name. Tapping a row passes the matching Country to the
 * listener set through setCountrySelectListener, if there is one, and closes the screen. Rows are
 * built from the sorted country list in the same order, so a row's position indexes that list
 * directly.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Contact.Country;

import java.util.ArrayList;

/**
 * The list of countries, by name (with their calling codes when showCodes); the one tapped goes
 * to the listener and the list closes.
 */
public class CountryListFragment extends BaseFragment {

    public interface Listener {
        void onCountrySelected(Country country);
    }

    private final boolean showCodes;
    private Listener listener;

    public CountryListFragment(boolean showCodes) {
        this.showCodes = showCodes;
    }

    public void setCountrySelectListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        ArrayList<Country> countries = new ArrayList<>();
        // Regions come from libphonenumber's supported set, and each is turned into a Country by
        // its short name.
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(AndroidUtilities.getCountryByShortName(region));
        }
        // Sorting happens before the rows are built: the click handler indexes countries by row
        // position, so both lists must share one order.
        countries.sort((a, b) -> a.name.compareTo(b.name));
        ArrayList<String> rows = new ArrayList<>();
        for (Country country : countries) {
            // With showCodes a row reads as the flag, two spaces, "United Kingdom", two spaces and
            // "+44"; without it the code part is an empty string.
            rows.add(AndroidUtilities.getCountryEmoji(country.shortname) + "  " + country.name + (showCodes ? "  +" + country.code : ""));
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onCountrySelected(countries.get(position));
            }
            // The screen closes even when no listener is set.
            finishFragment();
        });
        fragmentView = listView;
        return fragmentView;
    }
}
