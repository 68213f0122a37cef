// Stand-in for the private mini-program SDK's host Application (com.web.browser.App): not served.
// The app's ApplicationLoader extends it; the SDK's own start-up is not rebuilt.
package com.web.browser;

import android.app.Application;

public class App extends Application {
}
