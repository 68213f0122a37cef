package org.welnovel.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.wallet.WalletUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.wallet.WalletScreenBase;

import stubs.server.Store;
import stubs.server.WalletHandlers;
import stubs.server.WalletHomeHandlers;

/**
 * In Bob's chat with Ann: coins sent to her from the attach panel's transfer
 * with the pay password; her transfer to him taken from its message; her guaranteed trade paid from its
 * message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTransferTest extends WalletScreenBase {

    private int ann;
    private ChatActivity chat;

    private void openChatWithAnn() throws Exception {
        openChatWithAnn(true);
    }

    private void openChatWithAnn(boolean payPassword) throws Exception {
        synchronized (server.store()) {
            if (payPassword) {
                setPayPassword(wallet());
            }
            Store.User user = new Store.User();
            user.id = ann = ++server.store().lastUserId;
            user.firstName = "Ann";
            server.store().users.put(user.id, user);
            WalletHandlers.wallet(server.store(), ann).balances.put("USDT", "50");
        }
        TLRPC.User known = new TLRPC.TL_user();
        known.id = ann;
        known.first_name = "Ann";
        known.contact = true;
        MessagesController.getInstance(0).putUser(known, false);
        Bundle args = new Bundle();
        args.putInt("user_id", ann);
        current().presentFragment(new ChatActivity(args));
        chat = opened(ChatActivity.class);
        AppStart.settle(500);
    }

    /** A finger's tap on the middle of the view, as the window passes it down. */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root().dispatchTouchEvent(down);
        root().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(500);
    }

    private static void typePassword() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class).setText("135790");
    }

    private String balance(int user) {
        synchronized (server.store()) {
            return String.valueOf(WalletHandlers.wallet(server.store(), user).balances.get("USDT"));
        }
    }

    /** The attach panel's transfer sends Ann the coins typed, with the pay password; the chat shows it. */
    @Test
    public void transferSentFromTheAttachPanel() throws Exception {
        openChatWithAnn();
        touch(AppStart.find(chat.getFragmentView(), "Attach"));
        touch(shown("Transfer"));
        ChatTransferActivity transfer = opened(ChatTransferActivity.class);
        tap(shown("BTC"));
        tapRow(inDialog("USDT"));
        find(transfer.getFragmentView(), EditText.class).setText("30");
        tap((View) field(transfer, ChatTransferActivity.class, "submitButton"));
        typePassword();
        shown("Transferred");
        assertEquals("70", balance(bob));
        tap(shown("Completed"));
        opened(ChatActivity.class);
        shown("Transfer: 30 USDT");
    }

    /** With no pay password set, the guide closed with back leaves the transfer screen; its coin arrow then opens nothing. */
    @Test
    public void coinArrowWithoutPayPasswordKeepsTheScreen() throws Exception {
        openChatWithAnn(false);
        touch(AppStart.find(chat.getFragmentView(), "Attach"));
        touch(shown("Transfer"));
        ChatTransferActivity transfer = opened(ChatTransferActivity.class);
        waitFor(() -> inDialog("Set") != null);
        ShadowDialog.getLatestDialog().onBackPressed();
        AppStart.settle(300);
        tap((View) field(transfer, ChatTransferActivity.class, "cryptoTypeTextView"));
        assertTrue(current() == transfer);
        assertTrue(inDialog("USDT") == null);
    }

    /** Ann's transfer, tapped in the chat, is taken by Bob; the coins move to him. */
    @Test
    public void transferReceivedFromItsMessage() throws Exception {
        openChatWithAnn();
        WalletHandlers.sendTransfer(server, ann, bob, "USDT", "5");
        tapRow(shown("Transfer: 5 USDT"));
        shown("Waiting for Bob Stone to receive");
        tap(shown("Receive"));
        waitFor(() -> "105".equals(balance(bob)));
        assertEquals("45", balance(ann));
    }

    /** Bob's own transfer, a reminder asked for at once: the dialog tells the minutes before one may be sent. */
    @Test
    public void earlyReminderTellsTheMinutesLeft() throws Exception {
        openChatWithAnn();
        WalletHandlers.sendTransfer(server, bob, ann, "USDT", "5");
        tapRow(shown("Transfer: 5 USDT"));
        android.widget.TextView link = (android.widget.TextView) shown("It goes back to you if not received within a day. Remind them");
        ((android.text.Spanned) link.getText()).getSpans(0, link.getText().length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        waitFor(() -> inDialog("Send reminder") != null);
        tap(inDialog("Send reminder"));
        waitFor(() -> inDialog("A reminder can be sent in 5 min") != null);
    }

    /** Ann's guaranteed trade, tapped in the chat, is paid by Bob with the pay password:
     * he pays the 10 asked and gets the 20 offered; back in the chat its message reads done. */
    @Test
    public void tradePaidFromItsMessage() throws Exception {
        openChatWithAnn();
        WalletHomeHandlers.Trade trade = new WalletHomeHandlers.Trade();
        trade.transId = "g1";
        trade.from = ann;
        trade.to = bob;
        trade.fromSymbol = "USDT";
        trade.fromAmount = "20";
        trade.toSymbol = "USDT";
        trade.toAmount = "10";
        WalletHomeHandlers.offerTrade(server, trade);
        tapRow(shown("20"));
        tap(shown("Pay"));
        typePassword();
        waitFor(() -> trade.status != 0);
        assertEquals("110", balance(bob));
        assertEquals("40", balance(ann));
        tap(shown("Done"));
        opened(ChatActivity.class);
        waitFor(() -> AppStart.find(chat.getFragmentView(), "Trade done") != null);
    }

    /** Bob's own trade, tapped in the chat, shows its status; once shown, the screen asks for the trade config no more. */
    @Test
    public void tradeStatusAsksForTheConfigOnce() throws Exception {
        openChatWithAnn();
        WalletHomeHandlers.Trade trade = new WalletHomeHandlers.Trade();
        trade.transId = "g2";
        trade.from = bob;
        trade.to = ann;
        trade.fromSymbol = "USDT";
        trade.fromAmount = "20";
        trade.toSymbol = "USDT";
        trade.toAmount = "10";
        WalletHomeHandlers.offerTrade(server, trade);
        tapRow(shown("20"));
        opened(org.welnovel.ui.transaction.TransactionStatusFragment.class);
        AppStart.settle(1000);
        int[] configs = new int[1];
        NotificationCenter.NotificationCenterDelegate counter = (id, account, args) -> configs[0]++;
        NotificationCenter.getInstance(0).addObserver(counter, NotificationCenter.transactionConfigLoaded);
        AppStart.settle(2000);
        NotificationCenter.getInstance(0).removeObserver(counter, NotificationCenter.transactionConfigLoaded);
        assertEquals(0, configs[0]);
    }

    /** Ann's transfer, sent back from its message: the coins go back as a refund of its own, and her send stays money out. */
    @Test
    public void transferSentBackIsTheSendersRefund() throws Exception {
        openChatWithAnn();
        WalletHandlers.sendTransfer(server, ann, bob, "USDT", "7");
        tapRow(shown("Transfer: 7 USDT"));
        android.widget.TextView link = (android.widget.TextView) shown("It goes back to the sender if not received within a day. Send it back");
        ((android.text.Spanned) link.getText()).getSpans(0, link.getText().length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        waitFor(() -> inDialog("Refund") != null);
        // the question reads whole above its buttons (laid out in the dialog's 312 dp width)
        View question = inDialog("Refunded to Ann");
        View box = (View) question.getParent();
        View dialog = (View) box.getParent();
        dialog.measure(View.MeasureSpec.makeMeasureSpec(org.welnovel.messenger.AndroidUtilities.dp(312), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
        assertTrue(question.getBottom() <= inDialog("Refund").getTop());
        tap(inDialog("Refund"));
        waitFor(() -> "50".equals(balance(ann)));
        synchronized (server.store()) {
            assertEquals(WalletUtils.ACTION_TRANSFER_OUT, WalletHomeHandlers.data(server.store()).orders.get(0).action);
            assertEquals(WalletUtils.ACTION_REFUND, WalletHomeHandlers.data(server.store()).orders.get(1).action);
        }
    }
}
