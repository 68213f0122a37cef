// Stand-in for the private mini-program SDK's floating window (com.gen.mh.webapp_extensions): not served.
// The stand-in SDK opens no mini-program, so its floating window is never showing.
package com.gen.mh.webapp_extensions.views.floating_in_sdk;

public final class FloatWindowUtils_in_sdk {

    private FloatWindowUtils_in_sdk() {
    }

    public static boolean isShowing() {
        return false;
    }
}
