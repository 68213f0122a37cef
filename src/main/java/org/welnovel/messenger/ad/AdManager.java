package org.welnovel.messenger.ad;

import android.util.SparseArray;

import com.google.gson.Gson;

import entity.AdDetail;
import entity.AdDevice;
import entity.AdIntro;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.DispatchQueue;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.room.AdDatabase;
import org.welnovel.tgnet.AdTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The ads of one account. The ad service is not rebuilt: the messenger server (its stand-in) hands
 * out the ads it holds for this device (AdTypes.AdInformation, by the device's id kept in
 * ad_device) and counts the events sent to it (AdTypes.AdEvent). What it served is kept in the ad
 * database (ad_intro for the user, ad_detail by the intro's hash, with when it was closed), so the
 * last ads are shown again when the service cannot be reached; the ads shown and closed in this
 * run are kept in memory.
 */
public class AdManager {

    public enum AdType {
        MOMENT_AD,
        WALLET_AD,
        NEARBY_AD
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
    private final DispatchQueue queue;
    /** The hash of the intro the ads shown come from. */
    private volatile int introHash;

    private AdManager(int account) {
        this.account = account;
        queue = new DispatchQueue("ads" + account);
    }

    private static AdDatabase database() {
        return AdDatabase.getInstance(AppContextHolder.getContext());
    }

    /** This install's id with the ad service, made once and kept (on the queue). */
    private String deviceUuid() {
        AdDevice device = database().adDeviceDao().getDevice();
        if (device == null) {
            device = new AdDevice(java.util.UUID.randomUUID().toString());
            database().adDeviceDao().insert(device);
        }
        return device.getUuid();
    }

    /** Keeps what the service served this user: the intro, and its detail under the intro's hash. */
    private void keep(String intro) {
        int uid = UserConfig.getInstance(account).getClientUserId();
        int hash = intro.hashCode();
        if (database().adIntroDao().getByUidAndHash(uid, hash) == null) {
            database().adIntroDao().insert(new AdIntro(intro, hash, uid));
        }
        if (database().adDetailDao().getByIntroHash(hash) == null) {
            database().adDetailDao().insert(new AdDetail(hash, intro.getBytes(StandardCharsets.UTF_8), 0, 0, 0));
        }
    }

    /** The ads last kept for this user (their detail), or null. */
    private String kept() {
        AdIntro intro = database().adIntroDao().getLatestByUid(UserConfig.getInstance(account).getClientUserId());
        AdDetail detail = intro == null ? null : database().adDetailDao().getByIntroHash(intro.getHash());
        return detail == null || detail.getDetail() == null ? null : new String(detail.getDetail(), StandardCharsets.UTF_8);
    }

    private static String key(AdType type, String id) {
        return type.ordinal() + "_" + id;
    }

    /** The timeline of the ads served (refreshAds' raw content), handed over on the UI thread. */
    public void requestTimeline(String rawContent, Function1<AdTimeline, Unit> callback) {
        AdTimeline timeline = new Gson().fromJson(rawContent, AdTimeline.class);
        introHash = rawContent.hashCode();
        AndroidUtilities.runOnUIThread(() -> callback.invoke(timeline != null ? timeline : new AdTimeline()));
    }

    public void loadAds(String rawContent, Function1<AdTimeline, Unit> callback) {
        requestTimeline(rawContent, callback);
    }

    /**
     * Asks the service for the ads of this device and keeps them; the ads served (or, when the
     * service cannot be reached, the ones kept before) go to the screens (adDetailRequested, and
     * walletAdsUpdated for the wallet tab's banner).
     */
    public void refreshAds() {
        queue.postRunnable(() -> {
            AdTypes.AdInformation request = new AdTypes.AdInformation();
            request.setUuid(deviceUuid());
            ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> queue.postRunnable(() -> {
                String intro = null;
                if (response instanceof AdTypes.AdInformation && !((AdTypes.AdInformation) response).getAdDataJson().isEmpty()) {
                    intro = ((AdTypes.AdInformation) response).getAdDataJson().get(0).data;
                    keep(intro);
                } else if (error != null) {
                    FileLog.e("ads not loaded: " + error.text);
                    intro = kept();
                }
                if (intro != null) {
                    String content = intro;
                    AndroidUtilities.runOnUIThread(() -> {
                        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.adDetailRequested, content);
                        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.walletAdsUpdated, content);
                    });
                }
            }));
        });
    }

    /** Drops ads without an id and moment ads the user closed. */
    public List<AdDetailInfo> filterValidAds(List<AdDetailInfo> ads) {
        return filterValidAds(AdType.MOMENT_AD, ads);
    }

    /** Drops ads without an id and ads of the type the user closed. */
    public synchronized List<AdDetailInfo> filterValidAds(AdType type, List<AdDetailInfo> ads) {
        ArrayList<AdDetailInfo> result = new ArrayList<>();
        if (ads == null) {
            return result;
        }
        for (AdDetailInfo ad : ads) {
            if (ad != null && ad.getId() != null && !closedAds.containsKey(key(type, ad.getId()))) {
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
        int hash = introHash;
        queue.postRunnable(() -> {
            if (type == AdType.MOMENT_AD) {
                database().adDetailDao().updateCloseTimeLineAdTime(hash, time);
            } else if (type == AdType.NEARBY_AD) {
                database().adDetailDao().updateCloseNearbyAdTime(hash, time);
            } else {
                database().adDetailDao().updateCloseChatAdTime(hash, time);
            }
        });
    }

    /**
     * An ad's picture (its address) as a file on this device: kept in files/ads once fetched, then
     * handed over on the UI thread; nothing is handed over when it cannot be fetched.
     */
    public void downloadFile(String url, Function1<File, Unit> callback) {
        File file = new File(new File(AppContextHolder.getContext().getFilesDir(), "ads"), Integer.toHexString(url.hashCode()));
        queue.postRunnable(() -> {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                File part = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    FileLog.e("ad picture not loaded: " + e);
                    part.delete();
                    return;
                }
                part.renameTo(file);
            }
            AndroidUtilities.runOnUIThread(() -> callback.invoke(file));
        });
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Sends an event (its type, the ad's id or data) to the ad service. */
    public void reportEvent(int adType, String data) {
        queue.postRunnable(() -> {
            AdTypes.AdEvent event = new AdTypes.AdEvent();
            event.setUuid(deviceUuid());
            event.setEventType(adType);
            event.setAdId(data == null ? "" : data);
            ConnectionsManager.getInstance(account).sendRequest(event, (response, error) -> {
                if (error != null) {
                    FileLog.e("ad event not sent: " + error.text);
                }
            });
        });
    }

    /** Sends an ad's event (shown, clicked, closed) to the ad service. */
    public void reportEvent(stats.AdEventStats event) {
        reportEvent(event.event, event.adId);
    }
}
