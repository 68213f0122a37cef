package org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps;

import android.content.Context;

import maps.MapsHelper;

/**
 * Stand-in for the Google Maps set-up: the maps library is a device service that is not rebuilt
 * here, so there is nothing to initialise.
 */
public class GoogleMapsHelper implements MapsHelper {

    @Override
    public void init(Context context) {
    }
}
