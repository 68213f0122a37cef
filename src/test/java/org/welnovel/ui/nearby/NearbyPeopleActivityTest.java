/*
 * Shows the people-nearby flow from the Contacts tab for a user who has no gender yet. The shared
 * helper bobNearby seeds the server with one spot for Bob and gives the device a GPS fix about 13
 * m from it. NearbyGreetingTest reuses that helper. The test turns the feature on, picks a gender,
 * and waits for the server to store it. It then waits for the device's own spot to be reported and
 * for Bob's distance to show. Each wait depends on the step before it.
 */
package org.welnovel.ui.nearby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.NearbyPeopleActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.nearby.ui.GenderFragment;
import org.welnovel.ui.nearby.view.GenderSelectView;

import stubs.server.NearbyHandlers;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * People nearby, from the Contacts tab. A user who has given no gender picks one first
 * (GenderFragment, kept in the profile); then the device's place is reported and the people near
 * it are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPeopleActivityTest extends SignedInScreen {

    /** Bob, reported 13 m from where the device is. */
    static Store.User bobNearby(StandInServer server, Store.User bob) {
        // A spot roughly 0.0001 degrees north and east of the device's fix. That is about 11.1 m
        // of latitude and about 6.8 m of longitude at this latitude, which gives √(11.1² + 6.8²) ≈
        // 13 m.
        NearbyHandlers.Spot spot = new NearbyHandlers.Spot();
        spot.latitude = 52.5201;
        spot.longitude = 13.4051;
        spot.sex = 1;
        // The spot's date is in seconds, not milliseconds, and is taken at call time, so the spot
        // is current when the page asks for it.
        spot.date = System.currentTimeMillis() / 1000;
        synchronized (server.store()) {
            // A new Data replaces any nearby state already in the store, leaving Bob's spot as the
            // only one.
            server.store().nearby = new NearbyHandlers.Data();
            server.store().nearby.spots.put(bob.id, spot);
        }
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        here.setTime(System.currentTimeMillis());
        // The device's location is set after the server is seeded, and the method returns the user
        // it was given unchanged.
        shadowOf(locations).simulateLocation(here);
        return bob;
    }

    @Test
    public void genderPickedFirstThenThePeopleNearTheDeviceAreListed() throws Exception {
        bobNearby(server, user("Bob"));
        // nearby switched on in the discovery settings
        MessagesController.getInstance(0).getMainSettings().edit().putBoolean("showNearbyPeople", true).commit();
        // The full user info has to be loaded before the settings change is announced, otherwise
        // the tab may not yet reflect the profile.
        waitFor(() -> MessagesController.getInstance(0).getUserFullInfo() != null);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.discoverySettingsChanged);
        // bottomBar is a private field of the current screen, so it is read by reflection to reach
        // the Contacts tab.
        java.lang.reflect.Field bar = current().getClass().getDeclaredField("bottomBar");
        bar.setAccessible(true);
        click(((BottomBar) bar.get(current())).getContactLayout());
        click((View) shown("People nearby").getParent());

        waitFor(() -> current() instanceof GenderFragment && current().getFragmentView() != null);
        click(shown("Female"));
        // The gender picker is taken as the first child of the fragment's root view.
        GenderSelectView picker = (GenderSelectView) ((android.view.ViewGroup) current().getFragmentView()).getChildAt(0);
        click(picker.getNextContainer());
        waitFor(() -> {
            synchronized (server.store()) {
                // The profile details are read as text. The pick of Female is expected to be
                // stored as gender 1.
                return server.store().profiles != null && String.valueOf(server.store().profiles.details.get(me.id)).contains("\"gender\":1");
            }
        });
        waitFor(() -> current() instanceof NearbyPeopleActivity && current().getFragmentView() != null);
        // The nearby page must have reported the signed-in user's own place before the grid can
        // show Bob's distance.
        waitFor(() -> server.store().nearby.spots.containsKey(me.id));
        // the grid's one person: Bob, 13 m away
        View distance = shown("13 m");
        assertTrue(distance.isShown());
    }
}
