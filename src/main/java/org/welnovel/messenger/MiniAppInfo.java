package org.welnovel.messenger;

/** The mini program a web page asks to launch. */
public class MiniAppInfo {

    private String appId;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
}
