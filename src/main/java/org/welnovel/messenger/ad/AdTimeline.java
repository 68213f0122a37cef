package org.welnovel.messenger.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's timeline answer (the ad service is not rebuilt): the moment ad
 * groups, the wallet banner ads and the people nearby carousel, empty unless filled.
 */
public class AdTimeline {
    private List<List<AdDetailInfo>> timeline_v2 = new ArrayList<>();
    private List<AdDetailInfo> wallet = new ArrayList<>();
    /** The carousel of the people nearby page. */
    private List<AdDetailInfo> nearby = new ArrayList<>();

    public List<List<AdDetailInfo>> getTimeline_v2() {
        return timeline_v2;
    }

    public List<AdDetailInfo> getWallet() {
        return wallet;
    }

    public List<AdDetailInfo> getNearby() {
        return nearby;
    }
}
