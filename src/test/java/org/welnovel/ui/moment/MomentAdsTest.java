/*
 * Checks that an ad stored for the "timeline_v2" key in the stub server's ad store appears in the
 * moments timeline next to the user's own moments. Five text moments are posted through
 * MomentsProtoController. The timeline is opened from Discover only after the server holds all
 * five. The ad's name is then revealed and its text must be on screen.
 */
package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.ui.moment.ui.MomentFragment;

import srv.schema.MomentResponse;
import stubs.server.AdHandlers;

/** An ad the ad service serves shows in the moments timeline. */
@RunWith(RobolectricTestRunner.class)
public class MomentAdsTest extends SignedInScreen {

    @Test
    public void servedAdShowsInTheTimeline() {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", "a1");
        ad.put("nickName", "Corner Bakery");
        ad.put("text", "Fresh bread every morning");
        // The stored timeline ads are a list of groups, each a list of ad maps; here it is one
        // group holding one ad.
        List<Object> group = new ArrayList<>();
        group.add(ad);
        List<Object> timeline = new ArrayList<>();
        timeline.add(group);
        // The ad data is replaced and saved while holding the store's lock, so another thread
        // taking the same lock never sees it half set.
        synchronized (server.store()) {
            server.store().ads = new AdHandlers.Data();
            server.store().ads.ads.put("timeline_v2", timeline);
            server.store().save();
        }
        // The timeline gets five moments of its own before it is opened, and the wait below holds
        // the test until the server has every one of them.
        for (int i = 1; i <= 5; i++) {
            MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Moment " + i)
                    .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        }
        waitFor(() -> server.moments().momentsOf(me.id).size() == 5);
        openDiscover();
        touch(shown("Moments"));
        waitForScreen(MomentFragment.class);
        reveal("Corner Bakery");
        shown("Fresh bread every morning");
    }
}
