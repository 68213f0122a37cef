package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

/**
 * Locations of one account: the live locations being shared in dialogs.
 */
public class LocationHelper {

    private static final LocationHelper[] Instance = new LocationHelper[5];

    public final int currentAccount;
    private final ArrayList<SharingLocationInfo> sharingLocations = new ArrayList<>();

    public static class SharingLocationInfo {
        public long did;
        public int mid;
        public int stopTime;
        public int period;
        public TLRPC.Message2 message;
    }

    public static LocationHelper getInstance(int num) {
        LocationHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (LocationHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new LocationHelper(num);
                }
            }
        }
        return localInstance;
    }

    private LocationHelper(int num) {
        currentAccount = num;
    }

    /**
     * The newest fix any location provider still holds (GPS, network, passive), or null when there
     * is none or the location permission is not granted.
     */
    public static android.location.Location getLastKnownLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) ApplicationLoader.appContext.getSystemService(android.content.Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        android.location.Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                android.location.Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                FileLog.e(e);
            }
        }
        return best;
    }

    /**
     * Places near the point through the platform's geocoder: those named like the query, or the
     * addresses at the point when there is no query. Null when no geocoder is present.
     */
    public org.welnovel.ui.Cells.GoogleLocInfo geocode(String query, double lat, double lng) throws java.io.IOException {
        if (!android.location.Geocoder.isPresent()) {
            return null;
        }
        android.location.Geocoder geocoder = new android.location.Geocoder(ApplicationLoader.appContext);
        java.util.List<android.location.Address> addresses = query == null || query.isEmpty()
                ? geocoder.getFromLocation(lat, lng, 20)
                : geocoder.getFromLocationName(query, 20, lat - 1, lng - 1, lat + 1, lng + 1);
        org.welnovel.ui.Cells.GoogleLocInfo info = new org.welnovel.ui.Cells.GoogleLocInfo();
        if (addresses != null) {
            for (android.location.Address address : addresses) {
                String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                String placeId = address.getLatitude() + "," + address.getLongitude();
                info.getResults().add(new org.welnovel.ui.Cells.GoogleLocInfo.ResultsBean(name, address.getAddressLine(0),
                        placeId, address.getLatitude(), address.getLongitude()));
            }
        }
        return info;
    }

    /**
     * Starts sharing the live location of a sent message for its period (seconds); an earlier
     * share in the same dialog ends.
     */
    public void addSharingLocation(long did, int mid, int period, TLRPC.Message2 message) {
        SharingLocationInfo info = new SharingLocationInfo();
        info.did = did;
        info.mid = mid;
        info.period = period;
        info.message = message;
        info.stopTime = message.date + period;
        for (int a = 0; a < sharingLocations.size(); a++) {
            if (sharingLocations.get(a).did == did) {
                sharingLocations.remove(a);
                break;
            }
        }
        sharingLocations.add(info);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.liveLocationsChanged);
    }

    /** A live location is being shared in some dialog (its period not yet over). */
    public boolean isSharingLocation() {
        int now = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        for (int a = 0; a < sharingLocations.size(); a++) {
            if (sharingLocations.get(a).stopTime > now) {
                return true;
            }
        }
        return false;
    }

    public void removeAllLocationSharings() {
        sharingLocations.clear();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.liveLocationsChanged);
    }
}
