package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The chat settings; "send by enter" switched on there is kept, and Enter in a chat's field
 * sends only while it is on (else it makes a new line); "Dark" puts the night
 * theme in use and the screens under it are built again dark. The chat background page gets
 * the server's wallpapers, and one picked is kept and shows in a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsFragmentTest extends SignedInScreen {

    @Test
    public void sendByEnterSwitchedOnIsKept() {
        assertFalse(AppConfig.INSTANCE.isSendByEnter());
        ChatSettingsFragment settings = present(new ChatSettingsFragment());
        tapRow(settings, "Send with Enter");
        waitFor(AppConfig.INSTANCE::isSendByEnter);
        tapRow(settings, "Send with Enter");
        waitFor(() -> !AppConfig.INSTANCE.isSendByEnter());
        assertFalse(AppConfig.INSTANCE.isSendByEnter());
    }

    @Test
    public void enterMakesANewLineUnlessSendWithEnterIsOn() {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("user_id", contact("Ben").id);
        ChatActivity chat = present(new ChatActivity(args));
        android.widget.EditText field = chat.chatActivityEnterView.getEditField();
        field.setText("red apples");
        field.setSelection(field.length());
        pressEnter(field);
        assertEquals("red apples\n", field.getText().toString());
        assertTrue(chat.messages.isEmpty());
        // switched on in the chat settings, Enter in a chat's field sends
        tapRow(present(new ChatSettingsFragment()), "Send with Enter");
        waitFor(AppConfig.INSTANCE::isSendByEnter);
        chat = present(new ChatActivity(args));
        field = chat.chatActivityEnterView.getEditField();
        field.setText("green pears");
        pressEnter(field);
        ChatActivity sent = chat;
        waitFor(() -> sent.messages.size() == 1);
        assertEquals("", field.getText().toString());
    }

    /** The keyboard's Enter key on the field: a key down and up. */
    private static void pressEnter(android.widget.EditText field) {
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        AppStart.settle(300);
    }

    @Test
    public void darkTurnsTheScreensDark() throws Exception {
        org.welnovel.ui.ActionBar.BaseFragment below = current();
        waitFor(() -> below.getFragmentView() != null);
        View under = below.getFragmentView();
        ChatSettingsFragment settings = present(new ChatSettingsFragment());
        try {
            tapRow(settings, "Dark");
            waitFor(() -> current() == below);
            assertTrue(Theme.isNightTheme());
            assertEquals("Dark", AppConfig.INSTANCE.getThemeName());
            // a key that names its night colour gives it; a light background turns dark
            assertEquals(0xff1c1c1e, Theme.getColor("key_dayffffff_night1C1C1E"));
            assertEquals(0xffffffff, Theme.getColor("key_day323232_nightffffff"));
            assertTrue((Theme.getColor("windowBackgroundWhite") & 0xff) < 0x40);
            // a message cell's outgoing bubble turns dark under the light message text
            new org.welnovel.ui.Cells.ChatMessageCell(activity);
            java.lang.reflect.Field out = org.welnovel.ui.Cells.ChatMessageCell.class.getDeclaredField("outBubblePaint");
            out.setAccessible(true);
            assertTrue((((android.graphics.Paint) out.get(null)).getColor() & 0xff00) < 0x8000 && (Theme.chat_msgTextPaint.getColor() & 0xff00) > 0x8000);
            assertEquals(Theme.getColor("windowBackgroundWhite"), ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
            // the screen under it is built again in the night colours
            waitFor(() -> below.getFragmentView() != null);
            assertTrue(below.getFragmentView() != under);
        } finally {
            Theme.applyTheme(Theme.themes.get(0));
        }
        assertFalse(Theme.isNightTheme());
    }

    @Test
    public void wallpapersComeFromTheServerAndOnePickedIsKept() throws Exception {
        synchronized (server.store()) {
            server.store().settings = new stubs.server.SettingsHandlers.Data();
            stubs.server.SettingsHandlers.Wallpaper sky = new stubs.server.SettingsHandlers.Wallpaper();
            sky.id = 7;
            sky.color = "6ab2e3";
            server.store().settings.wallpapers.add(sky);
        }
        ChatSettingsFragment settings = present(new ChatSettingsFragment());
        tapRow(settings, "Chat background");
        waitFor(() -> current() instanceof WallpapersSettings && current().getFragmentView() != null);
        java.lang.reflect.Field byId = WallpapersSettings.class.getDeclaredField("wallpapersById");
        byId.setAccessible(true);
        Map<?, ?> wallpapers = (Map<?, ?>) byId.get(current());
        waitFor(() -> wallpapers.get(7) instanceof TLRPC.ColorWallPaper);
        assertEquals(0x6ab2e3, ((TLRPC.WallPaper) wallpapers.get(7)).bg_color);
        RecyclerView grid = findList(current().getFragmentView());
        waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).getHeight() > 0);
        // a built-in wallpaper's picture covers its tile, not a dot in the middle
        android.widget.ImageView tile = (android.widget.ImageView) ((android.view.ViewGroup) grid.getChildAt(1)).getChildAt(0);
        assertTrue(tile.getDrawable().getIntrinsicWidth() >= tile.getWidth() && tile.getDrawable().getIntrinsicHeight() >= tile.getHeight());
        tap(root(), grid.getChildAt(1));
        waitFor(() -> AppConfig.instance.getWallpaperId() == 1000002);
        // a chat shows it behind its messages
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("user_id", contact("Ben").id);
        ChatActivity chat = present(new ChatActivity(args));
        assertTrue(chat.getFragmentView().getBackground() == Theme.getCachedWallpaper());
    }
}
