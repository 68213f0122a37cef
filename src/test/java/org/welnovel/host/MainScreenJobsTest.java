package org.welnovel.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.config.FeatureFlags;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.Contact.AddContactActivity;
import org.welnovel.ui.main.ContactsView;
import org.welnovel.ui.main.DialogsView;
import org.welnovel.ui.networkDetect.NetworkInviteCodeFragment;
import org.welnovel.ui.ptactivities.ArchivedDialogsActivity;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.Store;

/**
 * The main screen's jobs as a signed-in user reaches them, driven by the start's steps on the
 * top-most window: the stories strip (12), archived chats (10), the chat
 * list's mute, the Contacts tab's add-friend button, the network diagnosis from the Me page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends MainScreenSteps {

    private Store.User bob;
    private MainActivity_V2 main;

    /** Bob, a contact with a story; the auto-start prompt ticked "no longer remind" on an earlier start. */
    @Override
    protected void configure() {
        bob = addUser("Bob");
        table("contacts", "{\"contacts\": {\"" + me.id + "\": [" + bob.id + "], \"" + bob.id + "\": [" + me.id + "]}}");
        table("stories", "{\"users\": {\"" + bob.id + "\": [{\"id\": 1, \"date\": 1765000000}]}}");
        FeatureFlags.setShowAutoStartPrompt(false);
    }

    private void openMain() {
        main = waitForScreen(MainActivity_V2.class);
    }

    /** The screen point of the list's first row. */
    private static String firstRow(RecyclerView list) {
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        View row = list.getChildAt(0);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        return (at[0] + row.getWidth() / 2) + "," + (at[1] + row.getHeight() / 2);
    }

    private RecyclerView chatList() {
        return ((DialogsView) field(main, MainActivity_V2.class, "chatsPage")).getRecyclerView();
    }

    private void chatWithBob() {
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = "Bob";
        MessagesController.getInstance(0).putUser(tl, false);
        SendMessagesHelper.getInstance(0).sendMessage("Hi Bob", bob.id, null, null, false, null, null, null);
    }

    @Test
    public void contactsStoryOpensFromTheStrip() throws Exception {
        openMain();
        // the strip lies below the action bar, leaving the Me avatar to its taps
        waitFor(() -> shows("My story"));
        int[] bar = new int[2];
        int[] cells = new int[2];
        main.getActionBar().getLocationOnScreen(bar);
        main.storiesListView.getChildAt(0).getLocationOnScreen(cells);
        assertTrue(cells[1] >= bar[1] + main.getActionBar().getHeight());
        step("tap:Bob");
        waitFor(() -> shows("1 / 1"));
    }

    @Test
    public void chatArchivedFromItsSheetComesBackFromTheArchivePage() throws Exception {
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Archive");
        waitFor(() -> MessagesController.getInstance(0).getDialogs(1).size() == 1);
        step("tap:" + firstRow(chatList()));
        ArchivedDialogsActivity archive = waitForScreen(ArchivedDialogsActivity.class);
        step("longtap:" + firstRow(first(archive.getFragmentView(), RecyclerView.class)));
        step("tap:Unarchive");
        waitFor(() -> MessagesController.getInstance(0).getDialogs(1).isEmpty()
                && MessagesController.getInstance(0).dialogsDict.get((long) bob.id).folder_id == 0);
    }

    @Test
    public void muteFromTheSheetSendsOneRequest() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        server.on(TLRPC.UpdateNotifySettingsRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            requests.incrementAndGet();
            return new TLRPC.TL_boolTrue();
        });
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Mute");
        waitFor(() -> requests.get() > 0 && MessagesController.getInstance(0).isDialogMuted(bob.id));
        AppStart.settle(1000);
        assertEquals(1, requests.get());
    }

    @Test
    public void addFriendButtonOnTheContactsTabOpensAddContact() throws Exception {
        openMain();
        step("tap:Contact");
        ContactsView contacts = (ContactsView) field(main, MainActivity_V2.class, "contactsPage");
        View button = (View) field(contacts, ContactsView.class, "addFriendContainer");
        waitFor(() -> button.isShown());
        touch(button);
        waitForScreen(AddContactActivity.class);
    }

    /** Job 87: the Me page's data settings lead to the network diagnosis, and on to the invite code (88). */
    @Test
    public void networkDiagnosisOpensFromTheDataSettings() throws Exception {
        openMain();
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        step("scroll:Data settings");
        step("tap:Data settings");
        step("scroll:Network diagnosis");
        step("tap:Network diagnosis");
        step("tap:Invite code");
        waitForScreen(NetworkInviteCodeFragment.class);
    }
}
