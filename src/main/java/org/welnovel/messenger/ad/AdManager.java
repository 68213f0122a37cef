package org.welnovel.messenger.ad;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the ad service, which is not rebuilt here: it serves no ads. A timeline request
 * answers with an empty timeline, so no ad rows or banners are shown; the bookkeeping of ads
 * shown and closed is kept per account in memory.
 */
public class AdManager {

    public enum AdType {
        MOMENT_AD,
        WALLET_AD
    }

    /** Per-account instances, as the Kotlin callers reach them (AdManager.Companion / INSTANCE). */
    public static final class Instances {
        private final SparseArray<AdManager> managers = new SparseArray<>();

        public synchronized AdManager getInstance(int account) {
            AdManager manager = managers.get(account);
            if (manager == null) {
                manager = new AdManager(account);
                managers.put(account, manager);
            }
            return manager;
        }
    }

    public static final Instances Companion = new Instances();
    public static final Instances INSTANCE = Companion;
    public static final Instances COMPANION = Companion;

    private final int account;
    private final HashMap<String, String> shownAds = new HashMap<>();
    private final HashMap<String, Integer> closedAds = new HashMap<>();
    private final String sessionId = java.util.UUID.randomUUID().toString();

    private AdManager(int account) {
        this.account = account;
    }

    private static String key(AdType type, String id) {
        return type.ordinal() + "_" + id;
    }

    /** No ad service: the timeline comes back empty. */
    public void requestTimeline(String rawContent, Function1<AdTimeline, Unit> callback) {
        callback.invoke(new AdTimeline());
    }

    /** No ad service: the timeline comes back empty. */
    public void loadAds(String rawContent, Function1<AdTimeline, Unit> callback) {
        callback.invoke(new AdTimeline());
    }

    /** Nothing to refresh without an ad service. */
    public void refreshAds() {
    }

    /** Drops ads without an id and ads the user closed. */
    public synchronized List<AdDetailInfo> filterValidAds(List<AdDetailInfo> ads) {
        ArrayList<AdDetailInfo> result = new ArrayList<>();
        if (ads == null) {
            return result;
        }
        for (AdDetailInfo ad : ads) {
            if (ad != null && ad.getId() != null && !closedAds.containsKey(key(AdType.MOMENT_AD, ad.getId()))) {
                result.add(ad);
            }
        }
        return result;
    }

    public synchronized boolean isAdShown(AdType type, String id) {
        return shownAds.containsKey(key(type, id));
    }

    public synchronized boolean saveAdJson(String json, AdType type, String id) {
        if (json == null || json.isEmpty() || id == null) {
            return false;
        }
        shownAds.put(key(type, id), json);
        return true;
    }

    public synchronized void updateAdJson(String json, AdType type, String id) {
        if (shownAds.containsKey(key(type, id))) {
            shownAds.put(key(type, id), json);
        }
    }

    public synchronized void markAdShown(String json, AdType type, String id) {
        shownAds.put(key(type, id), json);
    }

    public synchronized void markClosed(int time, AdType type, String id) {
        closedAds.put(key(type, id), time);
    }

    public String getSessionId() {
        return sessionId;
    }

    /** No ad service: events are not sent anywhere. */
    public void reportEvent(int adType, String data) {
    }

    /** No ad service: the event's statistics are not sent anywhere. */
    public void reportEvent(stats.AdEventStats event) {
    }
}
