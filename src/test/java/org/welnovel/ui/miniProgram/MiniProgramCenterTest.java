/*
 * Drives the mini-program center against a stub store that holds one program with an id, a name
 * and a URL. Both tests wait until the URL config has a non-empty webapp URL before touching the
 * screen. The first opens the center with a synthetic drag on the PullExtendLayout, searches, taps
 * the result and checks the started Intent. It then closes and reopens the pull and finds the
 * program in the list. The second opens the center as a screen of its own through a navigation
 * helper called with the main screen.
 */
package org.welnovel.ui.miniProgram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.ui.miniProgram.widget.pullextend.PullExtendLayout;
import org.welnovel.ui.moment.SignedInScreen;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.MiniProgramHandlers;

/**
 * The chat list pulled down shows the mini-program center with the platform's programs; a
 * search by part of a name finds one, tapping it starts it, and the next pull shows it as recently
 * used.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramCenterTest extends SignedInScreen {

    @Override
    protected void configure() {
        // The store's one program: its name is what both tests look for on screen, and its appUrl
        // is what the started Intent must carry.
        Map<String, Object> weather = new LinkedHashMap<>();
        weather.put("appId", "weather");
        weather.put("name", "Weather Now");
        weather.put("appUrl", "https://example.org/weather");
        // A fresh Data replaces whatever mini-program data the store had before this program is
        // added.
        server.store().miniPrograms = new MiniProgramHandlers.Data();
        server.store().miniPrograms.programs.add(weather);
    }

    @Test
    public void pullDownSearchOpenAndRecent() {
        waitForScreen(MainActivity_V2.class);
        // The center is only opened once the URL config is stored with a webapp URL, so the steps
        // below do not run against an unconfigured screen.
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !SharedPreferencesUtilities.Companion.getWebUrlConfig().getWebappUrl().isEmpty());
        PullExtendLayout pull = (PullExtendLayout) shown("@id/miniProgramPull");
        drag(pull, 1);
        waitFor(pull::isOpen);
        shown("Weather Now");

        tap("Search mini programs");
        // The query is only the start of the name and differs from it in case ("weath" against
        // "Weather Now").
        first(shown("@id/layoutSearch"), EditText.class).setText("weath");
        // The results list is reached by child positions: the pull's first child, that child's
        // second child, then that child's first child. A change to the header's layout order
        // breaks this path.
        ViewGroup header = (ViewGroup) pull.getChildAt(0);
        ViewGroup results = (ViewGroup) ((ViewGroup) header.getChildAt(1)).getChildAt(0);
        waitFor(() -> AppStart.find(results, "Weather Now") != null);
        tap(AppStart.find(results, "Weather Now"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.org/weather", started.getData().buildUpon().clearQuery().build().toString());

        // Dragging up closes the pull, so the drag down after it reopens it and rebuilds the list
        // that should now hold the program as recently used.
        drag(pull, -1);
        waitFor(() -> !pull.isOpen());
        drag(pull, 1);
        waitFor(() -> pull.isOpen() && AppStart.find(shown("@id/list"), "Weather Now") != null);
    }

    /** The center in a screen of its own (PageNavigationKt.toggleMiniProgramPage) lists the platform's programs. */
    @Test
    public void theCenterInAScreenOfItsOwn() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !SharedPreferencesUtilities.Companion.getWebUrlConfig().getWebappUrl().isEmpty());
        org.welnovel.messenger.PageNavigationKtKt.toggleMiniProgramPageFromFragment(main);
        waitForScreen(org.welnovel.ui.miniProgram.activity.MiniProgramFragment.class);
        shown("Weather Now");
    }

    /** A finger dragged over half the view's height, down (1) or up (-1). */
    private static void drag(View view, int direction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The gesture starts a quarter of the height against its direction from the view's centre,
        // so it ends as far past the centre. For a view 800 high at window y 0, a downward drag
        // starts at 200, moves 40 per step to 600, and lifts at 600.
        float from = at[1] + view.getHeight() / 2f - direction * view.getHeight() / 4f;
        // Events go to the root view, so every parent of the pull gets them in the same order a
        // real touch would take.
        View root = view.getRootView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves, 10 ms apart, make the drag gradual; the lift comes at 120 ms, after the last
        // move at 100 ms.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, from + direction * i * view.getHeight() / 20f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, x, from + direction * view.getHeight() / 2f, 0));
        // Settling after the lift lets the pull finish opening or closing before callers check
        // isOpen.
        AppStart.settle(500);
    }
}
