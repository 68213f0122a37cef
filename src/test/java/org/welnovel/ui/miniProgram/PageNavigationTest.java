package org.welnovel.ui.miniProgram;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.PageNavigationKtKt;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.moment.SignedInScreen;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * PageNavigationKt's pages: a screen asks the main screen for a page (setTabIndex, then
 * NotificationCenter.R), which closes the screens above it and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest extends SignedInScreen {

    @Test
    public void aScreenAsksTheMainScreenForItsSecondPage() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        BaseFragment above = new BaseFragment() {
            @Override
            public View createView(Context context) {
                fragmentView = new FrameLayout(context);
                return fragmentView;
            }
        };
        main.presentFragment(above);
        waitFor(() -> current() == above);
        PageNavigationKtKt.openSecondPage(above);
        waitFor(() -> current() == main);
        // The wallet, the last of the pages (contacts, chats, game, discover, wallet).
        assertEquals(4, ((ViewPager) main.getFragmentView().findViewById(R.id.viewPager)).getCurrentItem());
    }
}
