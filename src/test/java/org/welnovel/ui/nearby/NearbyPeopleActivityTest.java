package org.welnovel.ui.nearby;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.ui.NearbyPeopleActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.chat.UserProfileActivity;

import stubs.server.NearbyHandlers;
import stubs.server.Store;

/**
 * Job 24: people nearby. The device's place is reported, the people near it are listed, and one
 * of them opens their profile.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPeopleActivityTest extends SignedInScreen {

    @Test
    public void listsThePeopleNearTheDeviceAndOpensOne() {
        Store.User bob = user("Bob");
        NearbyHandlers.Spot spot = new NearbyHandlers.Spot();
        spot.latitude = 52.5201;
        spot.longitude = 13.4051;
        spot.sex = 1;
        spot.date = System.currentTimeMillis() / 1000;
        synchronized (server.store()) {
            server.store().nearby = new NearbyHandlers.Data();
            server.store().nearby.spots.put(bob.id, spot);
        }
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        NearbyPeopleActivity nearby = present(new NearbyPeopleActivity());
        waitFor(() -> server.store().nearby.spots.containsKey(me.id));
        // the grid's one person: Bob, 13 m away
        shown("13 m");
        tapRow(nearby, "@id/nameView");
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        assertNotNull(shown("Bob"));
    }
}
