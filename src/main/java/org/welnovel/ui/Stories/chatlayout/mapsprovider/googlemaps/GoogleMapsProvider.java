package org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps;

import maps.MapsProvider;

/**
 * Google Maps views. Google Maps is not rebuilt here (stand-in).
 */
public class GoogleMapsProvider implements MapsProvider {
}
