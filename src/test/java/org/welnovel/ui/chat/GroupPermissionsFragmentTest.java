package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.OptBar;

import stubs.server.Store;

/**
 * The creator turns on slow mode from the group's permissions (Manage group,
 * Permissions, the slow mode bar); the server keeps it, and a member's second message within its
 * wait is refused with the slow mode's notice.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionsFragmentTest extends GroupScreen {

    private static OptBar bar(View view) {
        if (view instanceof OptBar) {
            return (OptBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                OptBar found = bar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void creatorTurnsOnSlowMode() {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Permissions");
        waitFor(() -> current() instanceof GroupPermissionsFragment && bar(current().getFragmentView()) != null);
        // the bar's fourth option (of seven): one minute
        OptBar slowMode = bar(current().getFragmentView());
        float side = AndroidUtilities.dp(28);
        float x = side + (slowMode.getWidth() - 2 * side) * 3 / 6;
        long now = SystemClock.uptimeMillis();
        slowMode.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slowMode.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));

        waitFor(() -> kept(chat.id).slowModeSeconds == 60);
    }

    /** Slow mode's answer (the group as the server has it now) is taken in at once, not only at the reload a second later. */
    @Test
    public void slowModeAnswerIsTakenInAtOnce() throws InterruptedException {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        synchronized (server.store()) {
            kept(chat.id).title = "Peaks";
        }
        MessagesController.getInstance(0).setChatSlowMode(chat.id, 60);
        waitFor(() -> kept(chat.id).slowModeSeconds == 60);
        // the app's clock stands still here, so the reload a second later can't bring the title
        long end = System.currentTimeMillis() + 10000;
        while (!"Peaks".equals(MessagesController.getInstance(0).getChat(chat.id).title) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Peaks", MessagesController.getInstance(0).getChat(chat.id).title);
    }

    @Test
    public void aMembersSecondMessageWaitsForSlowMode() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        synchronized (server.store()) {
            kept(chat.id).creator = bob.id;
            kept(chat.id).slowModeSeconds = 60;
        }
        ChatActivity chatScreen = present(new ChatActivity(args(chat.id)));
        send(chatScreen, "one");
        waitFor(() -> kept(chat.id).lastMessageDates.containsKey(me.id));
        send(chatScreen, "two");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && AppStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Slow mode is on: you can write again in"));
        assertEquals(1, kept(chat.id).lastMessageDates.size());
    }

    private static android.os.Bundle args(int chatId) {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("chat_id", chatId);
        return args;
    }

    private static void send(ChatActivity chat, String text) {
        chat.chatActivityEnterView.getEditField().setText(text);
        AppStart.find(chat.getFragmentView(), "Send").performClick();
        AppStart.settle(200);
    }
}
