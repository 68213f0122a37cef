package org.welnovel.ui.chat;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/** Job 23: a bot's profile, opened as the app opens profiles; blocking the bot there. */
@RunWith(RobolectricTestRunner.class)
public class BotProfileActivityTest extends SignedInScreen {

    @Test
    public void botProfileBlocksTheBot() {
        Store.User bot = user("HelperBot");
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bot.id;
        tl.first_name = "HelperBot";
        tl.bot = true;
        MessagesController.getInstance(0).putUser(tl, false);
        Bundle args = new Bundle();
        args.putInt("user_id", bot.id);
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() instanceof BotProfileActivity && current().getFragmentView() != null);
        tapRow(current(), "Block user");
        waitFor(() -> server.store().contacts != null && server.store().contacts.blocked.containsKey(me.id)
                && server.store().contacts.blocked.get(me.id).contains(bot.id));
        assertTrue(MessagesController.getInstance(0).blockedUsers.contains(bot.id));
    }
}
