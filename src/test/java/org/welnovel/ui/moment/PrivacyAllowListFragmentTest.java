/*
 * Opens PrivacyAllowListFragment alone in a LaunchActivity with an allow list holding both the
 * signed-in user Alice (501) and Bob Lee (502). It then collects the text of every itemname view
 * to check that only Bob's row is shown, with his name to the right of the avatar at full size.
 * setUp registers both users with MessagesController and makes Alice the current user. tearDown
 * clears the current user before closing the server.
 */
package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.moment.ui.PrivacyAllowListFragment;

import stubs.server.StandInServer;

/**
 * A moment's allow list ("visible to" friends) shows each listed user by name, without the
 * viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAllowListFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        int account = UserConfig.selectedAccount;
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = 501;
        self.self = true;
        self.first_name = "Alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        MessagesController.getInstance(account).putUser(self, true);
        TLRPC.User bob = new TLRPC.TL_user();
        bob.id = 502;
        bob.first_name = "Bob";
        bob.last_name = "Lee";
        MessagesController.getInstance(account).putUser(bob, true);
    }

    @After
    public void tearDown() throws Exception {
        // The current user lives in a per-account singleton beyond this test, so it is cleared for
        // whatever runs next.
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null);
        server.close();
    }

    /**
     * Stops at the first itemname view on each branch without looking inside it; other ViewGroups
     * are searched depth first, so names come out in layout order.
     */
    private static void collectNames(View view, ArrayList<String> names) {
        if (view.getId() == R.id.itemname) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    @Test
    public void visibleFriendsAreListedWithoutTheViewer() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        // "501,502" is a comma-separated id list that includes the viewer; the test expects 501 to
        // be left out.
        args.putString("state", "3");
        args.putString("allowList", "501,502");
        PrivacyAllowListFragment fragment = new PrivacyAllowListFragment();
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));
        View root = fragment.getFragmentView();
        // The fragment's views are measured and laid out at a fixed 1080 by 1920, so the positions
        // and sizes checked below are computed values rather than zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs the work queued on the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<String> names = new ArrayList<>();
        collectNames(root, names);
        assertEquals(1, names.size());
        assertEquals("Bob Lee", names.get(0));
        // a row: the avatar, then the name beside it, whole
        TextView name = root.findViewById(R.id.itemname);
        assertTrue(name.getLeft() >= root.findViewById(R.id.itemavatar).getRight());
        // The name's width must fit the measured text of "Bob Lee" and its height at least one
        // line, so the name is not clipped.
        assertTrue(name.getWidth() >= name.getPaint().measureText("Bob Lee") && name.getHeight() >= name.getLineHeight());
    }
}
