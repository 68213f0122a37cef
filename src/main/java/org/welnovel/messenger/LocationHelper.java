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
    }
}
