package org.welnovel.ui.nearby;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.NearbyPeopleActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.chat.UserProfileActivity;
import org.welnovel.ui.nearby.ui.GreeterInfoActivity;
import org.welnovel.ui.nearby.ui.GreetingFragment;
import org.welnovel.ui.nearby.ui.NearbyGreetFragment;

import stubs.server.NearbyHandlers;
import stubs.server.Store;

/**
 * A greeting sent to a person nearby reaches them; greetings received are listed
 * (the chip on the nearby page opens them) and a reply to one opens the chat with the greeter.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyGreetingTest extends SignedInScreen {

    private void write(String text) {
        waitFor(() -> current() instanceof GreetingFragment && current().getFragmentView() != null);
        GreetingFragment editor = (GreetingFragment) current();
        EditText field = editor.getInputField();
        field.setText(text);
        // the nearby manager starts at most six requests a second: a finger is slower than this test
        java.util.List<Long> started = NearbyManager.Companion.getInstance(0).getRequestTimes();
        waitFor(() -> started.isEmpty() || ConnectionsManager.getInstance(0).getCurrentTimeMillis() - started.get(started.size() - 1) >= 1000);
        click(editor.getSendButton());
    }

    @Test
    public void greetingToAPersonNearbyReachesThem() {
        Store.User bob = NearbyPeopleActivityTest.bobNearby(server, user("Bob"));
        NearbyPeopleActivity nearby = present(new NearbyPeopleActivity());
        tapRow(nearby, "@id/nameView");
        waitFor(() -> current() instanceof GreeterInfoActivity && current().getFragmentView() != null);
        click(shown("Say hello"));
        // an empty greeting is not sent, and Send still sends the one typed next
        write("");
        write("Hi Bob, want to grab a coffee?");
        // sent: the page closes once its animation has played
        waitFor(() -> current() instanceof GreeterInfoActivity);
        assertEquals("Sent successfully", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().nearby.dialogs.size() == 1;
            }
        });
        synchronized (server.store()) {
            NearbyHandlers.Dialog dialog = server.store().nearby.dialogs.values().iterator().next();
            assertEquals(bob.id, dialog.to);
            assertEquals("Hi Bob, want to grab a coffee?", dialog.lines.get(0).content);
            assertEquals(java.util.List.of(bob.id), dialog.unread);
        }
    }

    /** Bob's greeting to me waits unread; the nearby page's chip opens the greetings received. */
    private void openInboxWithGreetingFromBob() {
        Store.User bob = NearbyPeopleActivityTest.bobNearby(server, user("Bob"));
        NearbyHandlers.Dialog hello = new NearbyHandlers.Dialog();
        hello.id = "1";
        hello.from = bob.id;
        hello.to = me.id;
        hello.distance = 13;
        NearbyHandlers.Line line = new NearbyHandlers.Line();
        line.from = bob.id;
        line.callerName = "Bob";
        line.content = "Hello from the café";
        line.date = (int) (System.currentTimeMillis() / 1000);
        hello.lines.add(line);
        hello.unread.add(me.id);
        synchronized (server.store()) {
            server.store().nearby.dialogs.put(hello.id, hello);
        }
        present(new NearbyPeopleActivity());
        click((android.view.View) shown("1 new greetings").getParent());
        waitFor(() -> current() instanceof NearbyGreetFragment && current().getFragmentView() != null);
    }

    @Test
    public void acceptingAGreetingAsksTheGreeterToBeAContactAndOpensTheirProfile() {
        openInboxWithGreetingFromBob();
        click((android.view.View) shown("Accept").getParent());
        waitFor(() -> current() instanceof UserProfileActivity);
        synchronized (server.store()) {
            assertEquals(1, server.store().contacts.applies.size());
        }
        // the page then marks the greeting read; back to the nearby page, the inbox stops listening
        waitFor(() -> NearbyManager.Companion.getInstance(0).getActiveRequests().isEmpty());
        activity.getActionBarLayout().popToFragment(NearbyPeopleActivity.class);
    }

    @Test
    public void greetingReceivedIsListedAndAReplyOpensTheChat() {
        openInboxWithGreetingFromBob();
        tapRow(current(), "Hello from the café");
        waitFor(() -> current() instanceof GreeterInfoActivity && current().getFragmentView() != null);
        shown("Bob: Hello from the café");
        click(shown("Reply"));
        write("Sure, see you there");
        waitFor(() -> current() instanceof ChatActivity && current().getFragmentView() != null);
        waitFor(() -> {
            synchronized (server.store()) {
                NearbyHandlers.Dialog dialog = server.store().nearby.dialogs.get("1");
                return dialog.confirmed && dialog.lines.size() == 2;
            }
        });
        synchronized (server.store()) {
            assertEquals("Sure, see you there", server.store().nearby.dialogs.get("1").lines.get(1).content);
        }
    }
}
