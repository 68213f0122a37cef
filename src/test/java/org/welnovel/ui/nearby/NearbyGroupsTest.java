/*
 * Puts one group, created by Bob and marked as located, about 13 m from the device's simulated GPS
 * fix, then opens the nearby page and taps the group's row twice. The first tap must make the user
 * a member. The test waits for that on the group's member list before the second tap, which must
 * open the group profile. The wait comes between the taps because a second tap made too early
 * would still find the user outside the group.
 */
package org.welnovel.ui.nearby;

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
import org.welnovel.ui.chat.GroupProfile_V2;

import stubs.server.GroupHandlers;
import stubs.server.Store;

/**
 * The nearby page lists the groups made near the device's place after the people (GroupOpenAction):
 * a tap on one the user is not in joins it, and once a member a tap opens its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyGroupsTest extends SignedInScreen {

    @Test
    public void aNearbyGroupIsJoinedThenItsProfileOpens() {
        // Bob is the creator and the only member, so the signed-in user is outside the group until
        // the first tap.
        Store.User bob = user("Bob");
        GroupHandlers.Group group = new GroupHandlers.Group();
        GroupHandlers.Member creator = new GroupHandlers.Member();
        creator.userId = bob.id;
        group.id = 1000;
        group.title = "Park runners";
        group.creator = bob.id;
        group.members.add(creator);
        group.located = true;
        group.latitude = 52.5201;
        group.longitude = 13.4051;
        synchronized (server.store()) {
            // A fresh Data replaces whatever groups the store held, so this group is the only one
            // the page can list.
            server.store().groups = new GroupHandlers.Data();
            server.store().groups.groups.put(group.id, group);
        }
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider has to be enabled for the simulated fix to be delivered to the app.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        NearbyPeopleActivity nearby = present(new NearbyPeopleActivity());
        tapRow(nearby, "Park runners");
        // The poll reads the same Group object that was put into the store, and it waits until the
        // signed-in user's id appears among its members.
        waitFor(() -> group.members.stream().anyMatch(member -> member.userId == me.id));
        tapRow(nearby, "Park runners");
        waitFor(() -> current() instanceof GroupProfile_V2);
    }
}
