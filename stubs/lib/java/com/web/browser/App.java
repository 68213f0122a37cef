// Stand-in for the private mini-program SDK's host Application (com.web.browser.App): not served.
// The app's ApplicationLoader extends it; the SDK's own start-up is not rebuilt. It keeps the
// activity the app attached, which the SDK opens its mini-programs over.
package com.web.browser;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class App extends Application {

    private WeakReference<Activity> attachedActivity = new WeakReference<>(null);

    public void attachActivity(Activity activity) {
        attachedActivity = new WeakReference<>(activity);
    }
}
