/*
 * Collects app-wide build flags and version data as static fields. Most are fixed values and a few
 * are mutable switches. The version name is read once from the installed package and then cached.
 * The build-type checks return fixed results whatever the device or the flags.
 */
package org.welnovel.messenger;

import android.content.pm.PackageManager;
import android.os.Build;

public class BuildInfo {

    // ======================
    // CORE BUILD FLAGS
    // ======================

    public static final boolean IS_BETA = false;
    /**
     * Static final boolean constants are inlined into every class that reads them, so changing
     * IS_BETA or IS_TESTING means rebuilding those classes, not just this one.
     */
    public static final boolean IS_TESTING = false;

    /**
     * These non-final switches start false (or at their initializer) unless assigned at runtime;
     * nothing in this class assigns them.
     */
    public static boolean DEBUG_MODE;
    public static boolean PUBLIC_BUILD = true;

    /** Store builds update through the store: the app neither checks for nor downloads its own APK. */
    public static boolean selfUpdateDisabled;

    public static boolean ENABLE_CRASH_REPORTS;
    public static boolean ENABLE_ANALYTICS = false;
    public static boolean ENABLE_PUSH;

    public static boolean ENABLE_LOCATION;
    public static boolean ENABLE_CAMERA;
    public static boolean ENABLE_STORAGE;
    public static boolean ENABLE_VOICE;
    public static boolean ENABLE_NOTIFICATIONS;

    // ======================
    // VERSION METADATA
    // ======================

    private static String cachedVersionName;

    /**
     * On the first call it reads versionName for this app's own package through the PackageManager
     * of ApplicationLoader.appContext, so that context must be set before then. Later calls return
     * the cached string without locking. A missing package is rethrown as an unchecked
     * RuntimeException.
     */
    public static String getVersionName() {
        if (cachedVersionName == null) {
            synchronized ("getVersionName") {
                if (cachedVersionName == null) {
                    try {
                        cachedVersionName = ApplicationLoader.appContext
                                .getPackageManager()
                                .getPackageInfo(ApplicationLoader.appContext.getPackageName(), 0)
                                .versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return cachedVersionName;
    }

    public static String LEGACY_VERSION = "3.0";
    public static int LEGACY_BUILD_CODE = 30915;

    public static String CHECKSUM_A = "fb9f0bb7fdd0760c354cc3d80cecb1d9";
    public static String CHECKSUM_B = "7b5ec9cec0ae4f1ab2e5c8e6314a628a";

    public static boolean SUPPORTS_LEGACY = true;

    public static boolean SHOW_DEBUG_INFO = false;
    /**
     * Evaluated once at class load: true on API 29 (Q) and below, false on newer releases.
     */
    public static boolean IS_LEGACY_OS = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;

    // ======================
    // BUILD TYPE CHECKS
    // ======================

    public static boolean isDebugDevice() {
        // Each of these checks returns a fixed answer and never inspects the device, the emulator
        // or the install source.
        return false;
    }

    public static boolean isTestDevice() {
        return false;
    }

    public static boolean isReleaseBuild() {
        return true;
    }

    public static boolean isEmulator() {
        return false;
    }

    public static boolean isPlayStoreBuild() {
        return true;
    }


}
