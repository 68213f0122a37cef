package googleplay;

/**
 * Store-specific start-up of the Google Play build. Google Play services are not rebuilt here
 * (stand-in): this build has nothing of them to set up.
 */
public final class GooglePlayInitializer {

    private GooglePlayInitializer() {
    }

    public static void init() {
    }
}
