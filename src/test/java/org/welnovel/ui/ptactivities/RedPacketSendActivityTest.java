package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.redpacket.RedPacketScreen;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.redpacket.RedPacketThemeFragment;
import org.welnovel.ui.redpacket.SendRedPacketFragment;

import stubs.server.WalletHandlers;

/**
 * From a group's chat (as its attach panel's red packet entry opens it) Alice puts
 * money or a coin in a red packet: its type, count and amount, a theme, paid with her pay password
 * under the key the send exchanges; the stand-in takes it from her balance and the chat shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketSendActivityTest extends RedPacketScreen {

    @Test
    public void luckyPacketInMoneyWithATheme() throws Exception {
        wallet(me, "CNY", "100");
        ChatActivity chat = groupChat(user("Bob"), user("Carol"));
        chat.openRedPacketSend();
        waitFor(() -> current() instanceof RedPacketSendActivity);
        shown("CNY");

        // the theme grid, left with the birthday theme chosen
        click(shown("@id/themeLayout"));
        RedPacketThemeFragment themes = (RedPacketThemeFragment) current();
        // each grid cell shows its theme's icon over its title, whole
        android.widget.TextView birthday = (android.widget.TextView) shown("Birthday");
        assertTrue(birthday.getCompoundDrawables()[1] != null && birthday.getWidth() >= birthday.getPaint().measureText("Birthday"));
        tapRow(themes, "Birthday");
        activity.onBackPressed();
        waitFor(() -> current() instanceof RedPacketSendActivity);
        assertEquals("Birthday", String.valueOf(((android.widget.TextView) shown("@id/themeText")).getText()));

        ((EditText) shown("@id/redCountField")).setText("3");
        ((EditText) shown("@id/redMoneyField")).setText("10");
        click(shown("@id/btnRedSend"));
        // the money is paid on its own page
        waitFor(() -> current() instanceof SendRedPacketFragment);
        byClass(current().getFragmentView(), PasswordInputView.class).setText("135790");

        waitFor(() -> current() == chat && !packets().equals("{}"));
        synchronized (server.store()) {
            assertEquals("90.00", WalletHandlers.wallet(server.store(), me.id).balances.get("CNY"));
        }
        String kept = packets();
        assertTrue(kept, kept.contains("\"type\":3") && kept.contains("\"amount\":1000,\"count\":3")
                && kept.contains("\"about\":\"Happy birthday!\"") && kept.contains("\"theme\":\"happybirthday\""));
        waitFor(() -> packetMessage(chat) != null && packetMessage(chat).messageOwner.media instanceof org.welnovel.tgnet.ApiTypes.RedPacketMessage);
    }

    @Test
    public void normalPacketInACoinPaidWithThePaySheet() throws Exception {
        wallet(me, "BTC", "0.01");
        // red packets in coins are offered as the app channel's config (loaded by the main screen) says
        waitFor(() -> AppConfig3.Companion.getInstance(0).getPreferences().getBoolean("rpm_enabled", false));
        ChatActivity chat = groupChat(user("Bob"), user("Carol"));
        chat.openRedPacketSend();
        waitFor(() -> current() instanceof RedPacketSendActivity);
        // once the coins are loaded (the money first), the coin picked from the sheet
        shown("CNY");
        click(shown("@id/changeBtcType"));
        View coins = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> AppStart.find(coins, "BTC") != null);
        tap(coins, AppStart.find(coins, "BTC"));
        ShadowDialog.getLatestDialog().dismiss();
        shown("BTC");

        click(shown("Lucky red packet"));
        Dialog types = ShadowDialog.getLatestDialog();
        click(AppStart.find(types.getWindow().getDecorView(), "Normal red packet"));
        ((EditText) shown("@id/redCountField")).setText("3");
        ((EditText) shown("@id/redMoneyField")).setText("0.001");
        assertEquals("0.003000", String.valueOf(((android.widget.TextView) shown("@id/countMoney")).getText()));
        click(shown("@id/btnRedSend"));
        waitFor(() -> ShadowDialog.getLatestDialog() != types && ShadowDialog.getLatestDialog().isShowing());
        byClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class).setText("135790");

        waitFor(() -> current() == chat && !packets().equals("{}"));
        synchronized (server.store()) {
            assertEquals("0.007000", WalletHandlers.wallet(server.store(), me.id).balances.get("BTC"));
        }
        String kept = packets();
        assertTrue(kept, kept.contains("\"type\":2") && kept.contains("\"shares\":[1000,1000,1000]") && kept.contains("\"inCoin\":true"));
    }

    /** Five wrong pay passwords read as five with the wait in minutes, and the right one is refused while the lock lasts. */
    @Test
    public void fiveWrongPasswordsLockThePay() throws Exception {
        wallet(me, "CNY", "100");
        ChatActivity chat = groupChat(user("Bob"), user("Carol"));
        chat.openRedPacketSend();
        waitFor(() -> current() instanceof RedPacketSendActivity);
        shown("CNY");
        ((EditText) shown("@id/redCountField")).setText("2");
        ((EditText) shown("@id/redMoneyField")).setText("10");
        click(shown("@id/btnRedSend"));
        waitFor(() -> current() instanceof SendRedPacketFragment);
        PasswordInputView password = byClass(current().getFragmentView(), PasswordInputView.class);
        for (int i = 1; i < 5; i++) {
            password.setText("000000");
            tapInDialog("Retry");
        }
        password.setText("000000");
        tapInDialog("Try again later");
        password.setText("135790");
        waitFor(() -> inDialog("Wrong password 5 times. Try again in 60 minutes.") != null);
        synchronized (server.store()) {
            assertEquals("100", WalletHandlers.wallet(server.store(), me.id).balances.get("CNY"));
        }
    }
}
