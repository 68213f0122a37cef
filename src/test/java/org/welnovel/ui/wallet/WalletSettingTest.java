package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * The wallet settings' loading closes once the currencies are there; the currency row picks another
 * currency (its wheel turned by a finger), which the stand-in keeps for the wallet, and that loading closes too.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSettingTest extends WalletScreenBase {

    @Test
    public void pickedCurrencyBecomesTheWalletCurrency() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap((ActionBarMenuItem) field(current(), MainActivity_V2.class, "walletSettingButton"));
        opened(WalletSettingActivity.class);

        shown("USD");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(shown("USD"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.view.View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // a finger drags the wheel up by half its height: the next currency turns into its middle
        WheelView wheel = find(sheet, WheelView.class);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 30, action, x, y - wheel.getHeight() / 2f * i / 10, 0);
            sheet.dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.settle(500);
        tap(AppStart.find(sheet, "@id/sheet_done"));
        waitFor(() -> AppStart.find(root(), "CNY") != null);
        assertEquals("CNY", wallet().currency);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** "Support" opens the chat of the service user the stand-in's wallet info names. */
    @Test
    public void supportOpensTheServiceChat() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap((ActionBarMenuItem) field(current(), MainActivity_V2.class, "walletSettingButton"));
        opened(WalletSettingActivity.class);
        waitFor(() -> !org.welnovel.ui.wallet.model.WalletModelKt.getCurrentWalletInfo().getOnline_service_info().getGroup_id().isEmpty());
        tap((android.view.View) shown("Support").getParent());
        ChatActivity chat = opened(ChatActivity.class);
        assertEquals("Wallet Support", ((org.welnovel.tgnet.TLRPC.User) field(chat, ChatActivity.class, "currentUser")).first_name);
    }
}
