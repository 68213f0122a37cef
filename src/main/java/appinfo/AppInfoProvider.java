package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Describes the running app to the wallet's web page (package, version, language, platform) as a
 * JSON object text.
 */
public final class AppInfoProvider {

    private AppInfoProvider() {
    }

    public static String getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("packageName", context.getPackageName());
            info.put("platform", "android");
            info.put("language", Locale.getDefault().getLanguage());
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("versionName", packageInfo.versionName);
                info.put("versionCode", packageInfo.getLongVersionCode());
            } catch (PackageManager.NameNotFoundException ignored) {
                // the app's own package is always installed
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }
}
