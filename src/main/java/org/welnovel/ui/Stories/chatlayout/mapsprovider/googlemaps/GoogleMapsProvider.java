package org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps;

import maps.MapsProvider;

/** Stand-in for the Google Maps provider: the maps library is a device service, not rebuilt here. */
public class GoogleMapsProvider implements MapsProvider {
}
