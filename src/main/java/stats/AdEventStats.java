package stats;

/**
 * One ad event that AdManager.reportEvent sends: the ad session, the ad's id, the event (1 shown,
 * 2 clicked, 3 closed, as MomentAdapter2 reports them), when it happened (server time, seconds),
 * the platform and the ad type's ordinal (AdManager.AdType).
 */
public class AdEventStats {

    private static final String PLATFORM = "android";

    public final String sessionId;
    public final String adId;
    public final int event;
    public final int time;
    public final String platform;
    public final int adType;

    public AdEventStats(String sessionId, String adId, int event, int time, String platform, int adType) {
        this.sessionId = sessionId;
        this.adId = adId;
        this.event = event;
        this.time = time;
        this.platform = platform;
        this.adType = adType;
    }

    public static String getPlatform() {
        return PLATFORM;
    }
}
