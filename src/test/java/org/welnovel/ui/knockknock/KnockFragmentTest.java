/*
 * Tests the knock-knock screen, which is reached from the Discover tab of the bottom bar and a row
 * named "Knock knock". The first test puts Ben in the server's waiting list and then knocks
 * through the door view. It checks that the store has recorded a chat pairing Ben with the
 * signed-in user, then sends a message through the screen's enter view and polls the store until
 * the message arrives. The second test clicks the attach button and then the emoji button, and
 * counts the popup views left visible beside the enter view.
 */
package org.welnovel.ui.knockknock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.bottombar.BottomBar;

import stubs.server.KnockHandlers;
import stubs.server.Store;

/**
 * From the Discover tab, knock-knock; a knock while a stranger waits pairs the two in one
 * chat on the stand-in, the screen opens it, and a message sent there is in that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockFragmentTest extends SignedInScreen {

    @Test
    public void knockWhileAStrangerWaitsOpensTheirChat() throws Exception {
        Store.User ben = user("Ben");
        synchronized (server.store()) {
            // A fresh Data replaces any knock state, Ben's id goes into its waiting list and save
            // persists it before the screen opens.
            server.store().knock = new KnockHandlers.Data();
            server.store().knock.waiting.add(ben.id);
            server.store().save();
        }
        // The current screen keeps its bottom bar in a private field, reached here by reflection.
        java.lang.reflect.Field bar = current().getClass().getDeclaredField("bottomBar");
        bar.setAccessible(true);
        click(((BottomBar) bar.get(current())).getDiscoveryLayout());
        tapRow(current(), "Knock knock");
        waitFor(() -> current() instanceof KnockFragment && current().getFragmentView() != null);
        // Gives the new screen 500 ms to settle before the door is tapped.
        AppStart.settle(500);
        click(shown("@id/doorView"));
        shown("You are matched with a stranger. Say hello!");
        KnockHandlers.Chat[] chat = new KnockHandlers.Chat[1];
        waitFor(() -> {
            synchronized (server.store()) {
                // The store's chats map is keyed by Long; the test expects the first pairing under
                // key 1.
                chat[0] = server.store().knock.chats.get(1L);
                return chat[0] != null;
            }
        });
        // The one who was waiting is stored as first and the one who knocked as second.
        assertEquals(ben.id, chat[0].first);
        assertEquals(me.id, chat[0].second);
        // enterView is private to KnockFragment, so reflection gets the input bar whose field and
        // Send button are used.
        java.lang.reflect.Field field = KnockFragment.class.getDeclaredField("enterView");
        field.setAccessible(true);
        org.welnovel.ui.components.ChatActivityEnterView enter = (org.welnovel.ui.components.ChatActivityEnterView) field.get(current());
        enter.getEditField().setText("Hello Ben");
        // AppStart.find searches only inside the enter view for the view matching "Send".
        click(AppStart.find(enter, "Send"));
        waitFor(() -> {
            synchronized (server.store()) {
                // Passes only when the chat holds exactly one message and its text is the one
                // typed.
                return chat[0].messages.size() == 1 && "Hello Ben".equals(chat[0].messages.get(0).text);
            }
        });
    }

    @Test
    public void emojiPanelTakesTheAttachPanelsPlace() throws Exception {
        java.lang.reflect.Field bar = current().getClass().getDeclaredField("bottomBar");
        bar.setAccessible(true);
        click(((BottomBar) bar.get(current())).getDiscoveryLayout());
        tapRow(current(), "Knock knock");
        waitFor(() -> current() instanceof KnockFragment && current().getFragmentView() != null);
        java.lang.reflect.Field field = KnockFragment.class.getDeclaredField("enterView");
        field.setAccessible(true);
        org.welnovel.ui.components.ChatActivityEnterView enter = (org.welnovel.ui.components.ChatActivityEnterView) field.get(current());
        // The order matters: attach opens first, then emoji, so the check below sees whether the
        // second panel replaced the first.
        for (String button : new String[]{"attachButton", "emojiButton"}) {
            java.lang.reflect.Field view = enter.getClass().getDeclaredField(button);
            view.setAccessible(true);
            ((android.view.View) view.get(enter)).performClick();
        }
        // The enter view's parent is the column holding the popup panels; each child is checked
        // with isPopupView and for being VISIBLE.
        android.view.ViewGroup column = (android.view.ViewGroup) enter.getParent();
        int shown = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            if (enter.isPopupView(column.getChildAt(i)) && column.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                shown++;
            }
        }
        // Exactly one visible panel means the emoji panel took the attach panel's place instead of
        // stacking above it.
        assertEquals(1, shown);
    }
}
