/*
 * Drives the privacy settings screen and the rule pages it opens, then checks each choice in the
 * app's config or controller and in the server's own answer. The tests read rules back through
 * ConnectionsManager rather than trusting the controller's copy. Each rule page is tapped only
 * once it is current and its view exists.
 */
package org.welnovel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.config.PrivacyConfig;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.BlockedUsersActivity;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.PrivacyRulesActivity;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/**
 * The privacy settings; turning off being found by phone number is kept; the blocked users
 * page lists those the server holds blocked; a rule chosen is kept by the server, which answers it
 * back (as to a new device).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest extends SignedInScreen {

    @Test
    public void lookupByPhoneTurnedOffIsKept() {
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        PrivacyConfig config = privacy.getPrivacyConfig();
        assertTrue(config.lookupByPhone);
        tapRow(privacy, "Find me by phone number");
        // The flag is polled rather than asserted at once, because it flips only after the tap has
        // been handled.
        waitFor(() -> !config.lookupByPhone);
        // read back from what was stored
        config.loadLookupByPhone();
        assertFalse(config.lookupByPhone);
    }

    @Test
    public void blockedUsersListsTheServersBlocks() {
        Store.User ben = user("Ben");
        // The store's contents are replaced while holding its monitor, so other code that locks
        // the same store never sees them half set.
        synchronized (server.store()) {
            // A fresh contacts data object leaves Ben as the only block the server holds.
            server.store().contacts = new stubs.server.ContactHandlers.Data();
            // The blocked list is keyed by my user id; List.of is unmodifiable, so it is copied
            // into an ArrayList that can still be changed.
            server.store().contacts.blocked.put(me.id, new ArrayList<>(java.util.List.of(ben.id)));
        }
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        tapRow(privacy, "Blocked users");
        waitFor(() -> current() instanceof BlockedUsersActivity);
        shown("Ben");
    }

    @Test
    public void ruleChosenIsKeptByTheServerAndAnsweredBack() {
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        tapRow(privacy, "Last seen");
        // The type check alone is not enough: tapRow needs the rule page's view built first.
        waitFor(() -> current() instanceof PrivacyRulesActivity && current().getFragmentView() != null);
        tapRow(current(), "Everybody");
        // the controller takes the rules the server answered with
        waitFor(() -> ContactsController.getInstance(0).getRules(0) != null && !ContactsController.getInstance(0).getRules(0).isEmpty()
                && ContactsController.getInstance(0).getRules(0).get(0) instanceof TLRPC.TL_privacyValueAllowAll);
        // A request made directly to the server, not read from the controller, shows the rule was
        // kept server-side.
        TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
        req.key = new TLRPC.GlobalRulesKey();
        // A one-slot array lets the callback lambda, which can only capture effectively final
        // locals, hand back the response.
        TlObject[] answer = new TlObject[1];
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        // Exactly one rule is kept, so the choice replaced the list instead of adding to it.
        assertEquals(1, ((TLRPC.RulesResponse) answer[0]).rules.size());
        assertTrue(((TLRPC.RulesResponse) answer[0]).rules.get(0) instanceof TLRPC.TL_privacyValueAllowAll);
    }

    /** Each rule is kept under its own key: Phone number and Message set differently both read back. */
    @Test
    public void twoRulesSetDifferentlyBothReadBack() {
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        // Both rule lists, at indices 4 and 3, must be loaded before either page is opened, since
        // the later waits test them for emptiness.
        waitFor(() -> ContactsController.getInstance(0).getRules(4) != null && ContactsController.getInstance(0).getRules(3) != null);
        tapRow(privacy, "Phone number");
        waitFor(() -> current() instanceof PrivacyRulesActivity && current().getFragmentView() != null);
        tapRow(current(), "Groups and contacts");
        waitFor(() -> !ContactsController.getInstance(0).getRules(4).isEmpty());
        // The second choice is made from the settings list, so the test closes this page and waits
        // for the settings screen to become current again.
        current().finishFragment();
        waitFor(() -> current() == privacy);
        tapRow(privacy, "Message");
        waitFor(() -> current() instanceof PrivacyRulesActivity && current().getFragmentView() != null);
        tapRow(current(), "Everybody");
        waitFor(() -> !ContactsController.getInstance(0).getRules(3).isEmpty());
        // read back as a restarted app loads them, each under the key it is loaded by
        TlObject[] answers = new TlObject[2];
        TLRPC.GetRulesRequest phone = new TLRPC.GetRulesRequest();
        phone.key = new ApiTypes.EmptyUpdateD();
        // Both requests are sent before the single wait, so they are in flight together, and each
        // answer lands in its own slot.
        ConnectionsManager.getInstance(0).sendRequest(phone, (response, error) -> answers[0] = response);
        TLRPC.GetRulesRequest message = new TLRPC.GetRulesRequest();
        message.key = new ApiTypes.OtherEmpty();
        ConnectionsManager.getInstance(0).sendRequest(message, (response, error) -> answers[1] = response);
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals(1, ((TLRPC.RulesResponse) answers[0]).rules.size());
        // The "Groups and contacts" choice reads back as an allow-contacts rule.
        assertTrue(((TLRPC.RulesResponse) answers[0]).rules.get(0) instanceof TLRPC.TL_privacyValueAllowContacts);
        assertEquals(1, ((TLRPC.RulesResponse) answers[1]).rules.size());
        assertTrue(((TLRPC.RulesResponse) answers[1]).rules.get(0) instanceof TLRPC.TL_privacyValueAllowAll);
    }

    /** A new account's rule page marks what the privacy list says of a rule never set: Nobody. */
    @Test
    public void newAccountsRulePageMarksWhatTheListSays() {
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        waitFor(() -> ContactsController.getInstance(0).getRules(2) != null);
        shown("Nobody");
        tapRow(privacy, "Calls");
        waitFor(() -> current() instanceof PrivacyRulesActivity && current().getFragmentView() != null);
        androidx.recyclerview.widget.RecyclerView list = findList(current().getFragmentView());
        // The list has three rows; the row at index 2 is the marked one and index 1 is not.
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(((RadioCell) list.getChildAt(2)).isChecked());
        assertFalse(((RadioCell) list.getChildAt(1)).isChecked());
    }

    /** The rule's list marks its chosen row, and draws the others' circles on the white cell. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ruleListMarksTheChosenRow() {
        tapRow(present(new PrivacySettingsActivity()), "Last seen");
        waitFor(() -> current() instanceof PrivacyRulesActivity && current().getFragmentView() != null);
        androidx.recyclerview.widget.RecyclerView list = findList(current().getFragmentView());
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RadioCell) {
                RadioCell cell = (RadioCell) list.getChildAt(i);
                // The cell is drawn into its own bitmap sized to the cell, so pixels can be read
                // at fixed offsets from its edges.
                Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
                cell.draw(new Canvas(bitmap));
                // the chosen row's dot, the others' ring
                int pixel = bitmap.getPixel(cell.getWidth() - AndroidUtilities.dp(cell.isChecked() ? 30 : 21), AndroidUtilities.dp(25));
                // The pixel must be mostly opaque, alpha above 0x80, and darker than near-white
                // (red + green + blue below 3 × 0xe0), so it is not the white background.
                assertTrue(Color.alpha(pixel) > 0x80 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 0xe0);
                checked += cell.isChecked() ? 1 : 0;
            }
        }
        // Exactly one row in the list is marked.
        assertEquals(1, checked);
    }
}
