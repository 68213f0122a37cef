/*
 * Stores the short name of a country picked in the country list as the profile fragment's country
 * code, then redraws only that fragment's area row.
 */
package org.welnovel.ui;

import org.welnovel.ui.Contact.Country;

class CountrySelectListener implements CountryListFragment.Listener{
    final ProfileEditFragment fragment;

    CountrySelectListener(final ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountrySelected(Country country) {
        fragment.countryCode = country.shortname;
        fragment.notifyItemChangedSafe(fragment.areaRow);
    }
}
