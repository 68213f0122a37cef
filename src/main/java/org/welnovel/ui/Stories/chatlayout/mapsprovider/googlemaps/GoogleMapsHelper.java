package org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps;

import android.content.Context;

import maps.MapsHelper;

/**
 * Google Maps set-up. Google Maps is not rebuilt here (stand-in): there is no map library to
 * initialise.
 */
public class GoogleMapsHelper implements MapsHelper {

    @Override
    public void init(Context context) {
    }
}
