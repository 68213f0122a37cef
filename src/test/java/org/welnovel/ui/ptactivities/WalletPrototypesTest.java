/*
 * Walks the wallet's static screens inside a launched activity, with no server. Helpers search a
 * view tree depth-first for a text or for a list. They lay the list out at a fixed 720 by 1280 so
 * its rows exist, and tap a row by sending a down and an up at the row's centre to the list. Each
 * helper idles the main looper so posted work has run. The test opens the wallet, reaches the
 * payment list through the action bar menu and goes on into the transfer-time choice. There it
 * checks which radio row is checked before and after a tap.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The static wallet screens. The wallet's "payment management" item opens the payment
 * list; its transfer-time row opens the arrival-time choice, where a tapped time becomes the
 * checked one.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPrototypesTest {

    /**
     * Returns the first TextView, in child order, whose text equals the given text exactly.
     * contentEquals compares against the CharSequence, so spanned text matches too. Returns null
     * if nothing matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first list found depth-first, or null.
     */
    private static RecyclerListView findList(View v) {
        if (v instanceof RecyclerListView) {
            return (RecyclerListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idles first so pending updates reach the adapter. It then measures and lays out the list at
     * exactly 720 by 1280, because the list only creates and positions its rows during layout;
     * without this step the text search would find no rows.
     */
    private static RecyclerListView laidOutList(BaseFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerListView list = findList(fragment.getFragmentView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(BaseFragment fragment, String text) {
        RecyclerListView list = laidOutList(fragment);
        View label = findText(list, text);
        assertNotNull(text, label);
        View row = label;
        // Climbs from the label up to the list's direct child, which is the row the list handles
        // taps for. The label was found by searching inside the list, so the climb ends at the
        // list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Example: a row with top 100 and height 80 is tapped at y 140, half way across its width.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // A down and an up at the same point, 50 ms apart, read as a tap. The idle afterwards runs
        // any click work the list posted.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentManagementLeadsToTheTransferTimeChoice() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment wallet = new WalletFragment();
        assertTrue(activity.presentFragment(wallet));
        assertNotNull(wallet.getFragmentView().findViewById(org.welnovel.messenger.web.R.id.btnRecharge));

        // Menu item 1 opens payment management, which then becomes the active fragment.
        wallet.getActionBar().getMenu().onItemClick(1);
        assertTrue(LaunchActivity.getActiveInstance() instanceof PaymentManagementActivity);
        BaseFragment payments = LaunchActivity.getActiveInstance();
        assertNotNull(findText(laidOutList(payments), "已认证"));

        tapRow(payments, "转账到账时间");
        assertTrue(LaunchActivity.getActiveInstance() instanceof TransferTimeActivity);
        BaseFragment times = LaunchActivity.getActiveInstance();
        // The label's parent is the RadioCell, whose checked state marks the chosen time.
        RadioCell realtime = (RadioCell) findText(laidOutList(times), "实时到账").getParent();
        assertTrue("real time is the first choice", realtime.isChecked());
        tapRow(times, "4小时到账");
        // Laid out again so the rows reflect the new choice before their checked states are read.
        RecyclerListView list = laidOutList(times);
        assertTrue(((RadioCell) findText(list, "4小时到账").getParent()).isChecked());
        assertFalse(((RadioCell) findText(list, "实时到账").getParent()).isChecked());
    }
}
