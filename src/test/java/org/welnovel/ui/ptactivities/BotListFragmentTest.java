/*
 * Seeds the server's bot square with one category, "Tools", holding a single bot, Helper, with a
 * slogan. It turns the bot mall on in the local discovery settings and announces the change. The
 * test then walks from the Discover tab through the square and the category's list to the bot's
 * profile. It waits for each screen to have a view before tapping into it.
 */
package org.welnovel.ui.ptactivities;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.BotSquare.BotSquareFragment;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.chat.BotProfileActivity;

import stubs.server.Store;

/**
 * From the Discover tab's bot square, a category's heading lists its bots (BotListFragment)
 * and a bot of the list opens its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class BotListFragmentTest extends SignedInScreen {

    @Test
    public void botOfACategoryListOpensItsProfile() throws Exception {
        // The user's username is set before the category JSON is built, and the JSON refers to the
        // bot only by its user id.
        Store.User helper = user("Helper");
        helper.username = "helper_bot";
        synchronized (server.store()) {
            // The store's public bots field is set by reflection, and Gson builds the value from
            // the field's declared class. The JSON describes one English category with one bot.
            java.lang.reflect.Field bots = Store.class.getField("bots");
            bots.set(server.store(), new com.google.gson.Gson().fromJson("{\"categories\":[{\"name\":\"Tools\",\"lang\":\"en\",\"bots\":[{\"userId\":"
                    + helper.id + ",\"slogan\":\"Does the chores\"}]}]}", bots.getType()));
            // The store is saved while its lock is still held, so the server keeps the new
            // categories.
            server.store().save();
        }
        // the bot mall switched on in the discovery settings
        MessagesController.getInstance(0).getMainSettings().edit().putBoolean("canEditBotMall", true).putBoolean("showBotMall", true).commit();
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.discoverySettingsChanged);
        // The private bottomBar field of the current screen is read by reflection to reach the
        // Discover tab.
        java.lang.reflect.Field bar = current().getClass().getDeclaredField("bottomBar");
        bar.setAccessible(true);
        click(((BottomBar) bar.get(current())).getDiscoveryLayout());
        tapRow(current(), "Robot mall");
        waitFor(() -> current() instanceof BotSquareFragment && current().getFragmentView() != null);
        click(shown("Tools"));
        waitFor(() -> current() instanceof BotListFragment && current().getFragmentView() != null);
        shown("Does the chores");
        tapRow(current(), "Helper");
        waitFor(() -> current() instanceof BotProfileActivity && current().getFragmentView() != null);
    }
}
