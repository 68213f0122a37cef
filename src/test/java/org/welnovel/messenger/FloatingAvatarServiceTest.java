/*
 * Starts FloatingAvatarService through Robolectric with an account and a user id in an args
 * bundle. It then inspects the windows the service added, read from Robolectric's WindowManager
 * shadow in the order they were added. One test checks the avatar window and its hidden close
 * panel. The other presses, drags and releases the avatar, advancing the main looper's clock
 * between events, and checks the close panel shows during the drag and slides up out of view
 * afterwards.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.FloatingView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The floating avatar service, started with a user's id, puts that user's avatar in a
 * window over the others (with its close panel's windows, hidden).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingAvatarServiceTest {

    @Test
    public void startedWithAUserShowsTheirAvatarWindow() {
        List<View> windows = startWithBob();
        // Windows in order: 0 is the panel window whose visibility is checked, 1 the close
        // FloatingView, 2 the avatar.
        assertEquals(3, windows.size());
        View avatar = windows.get(2);
        assertTrue(avatar instanceof FloatingView && ((ViewGroup) avatar).getChildAt(0) instanceof BackupImageView);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertEquals(View.INVISIBLE, windows.get(0).getVisibility());
    }

    /** The held press is timed with System.currentTimeMillis, which follows the looper's clock only in instrumented classes. */
    @Test
    @Config(instrumentedPackages = "org.welnovel.messenger")
    public void aDragShowsTheClosePanelAndLettingGoSlidesItOut() {
        List<View> windows = startWithBob();
        FloatingView close = (FloatingView) windows.get(1);
        View avatar = windows.get(2);
        long down = SystemClock.uptimeMillis();
        avatar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The clock moves past the long-press timeout, plus a 100 ms margin, before the move, so
        // the press counts as held.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The move goes from (100,100) to (100,200) with the original down time, so it stays one
        // gesture.
        avatar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 200, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, windows.get(0).getVisibility());
        avatar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 200, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, windows.get(0).getVisibility());
        // After release the close window's y equals minus the status bar height plus its own
        // height, placing it above the screen. For example, a status bar of 24 and a height of 80
        // give -104; the 0f delta asks for an exact float match.
        assertEquals(-(AndroidUtilities.statusBarHeight + close.getHeight()), close.getWindowParamsY(), 0f);
    }

    /**
     * Bob (id 4242) is put in account 0's MessagesController before the service starts. create
     * followed by startCommand(0, 1) runs the service up to its first start command.
     */
    private List<View> startWithBob() {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = 4242;
        user.first_name = "Bob";
        MessagesController.getInstance(0).putUser(user, true);
        Bundle args = new Bundle();
        args.putInt("currentAccount", 0);
        args.putInt("user_id", 4242);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingAvatarService.class).putExtra("args", args);
        Robolectric.buildService(FloatingAvatarService.class, intent).create().startCommand(0, 1);

        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // getViews lists the views added to this WindowManager, in the order they were added.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
