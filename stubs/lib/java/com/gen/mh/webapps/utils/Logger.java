// Stand-in for the private mini-program SDK's logger (com.gen.mh.webapps.utils.Logger): not served.
// The app hands it a proxy so that the SDK's log lines go to the app's log.
package com.gen.mh.webapps.utils;

public final class Logger {

    /** Receives every SDK log line; priority is one of android.util.Log's levels. */
    public interface LoggerProxy {
        void log(int priority, String tag, String message);
    }

    private static volatile LoggerProxy proxy;

    private Logger() {
    }

    public static void setLoggerProxy(LoggerProxy loggerProxy) {
        proxy = loggerProxy;
    }
}
