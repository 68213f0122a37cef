/*
 * The tests drive the chat screen through the UI: each opens a chat the way a user would, sends
 * text through the input field, and then checks the screen's fields or what the server's store
 * holds. Messages go out through the input field and the Send button, and each step waits until
 * the new entry has an id above zero before the test goes on. Touches are built from MotionEvents,
 * and the main looper is idled for a set time between the down and the up, which decides whether a
 * press counts as long. Two reflective helpers reach what the screens keep private: one finds the
 * first shown view of a class, and the other reads a field declared anywhere up a class's
 * hierarchy.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.Cells.ChatMessageCell;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptactivities.MessageSizeActivity;
import org.welnovel.ui.ptactivities.MineFragment;

import stubs.server.Store;

/**
 * The chat screen's extras, reached as a user reaches a chat (the Contacts tab, a contact's row):
 * long-press selection forwarded to another chat, the search that lands on a
 * message, the emoji panel, the anti-fraud banner, voice to text drawn in the bubble's colours,
 * a bot's command menu with its titles whole, a group's first service message and a bot's row in the
 * chat list with its whole name, and the text-size preview opened from the chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest extends SignedInScreen {

    /**
     * Replaces the public Store field named by table with the JSON parsed into that field's
     * declared type, then saves the store. getField finds only public fields, so any other name
     * throws. Gson's fromJson(String) reads leniently, which is why the seeds can use unquoted
     * keys and single quotes.
     */
    private void seed(String table, String json) throws Exception {
        java.lang.reflect.Field field = Store.class.getField(table);
        // The replace and the save run under the store's own lock, so other code that locks the
        // same object never sees one without the other.
        synchronized (server.store()) {
            field.set(server.store(), new com.google.gson.Gson().fromJson(json, field.getType()));
            server.store().save();
        }
    }

    /** The contact's chat, opened from the main screen's Contacts tab. */
    private ChatActivity openChat(String name) {
        // The Contacts tab lives in the main screen's bottom bar, so both the main screen and its
        // view must exist before the bar is looked up.
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        ContactsController.getInstance(0).loadContacts(false, 0);
        BottomBar bottomBar = (BottomBar) AppStart.find(root(), "@id/bottomBarLayout");
        click(bottomBar.getContactLayout());
        // The row is found by the contact's shown name, so the contact must already be in the
        // loaded list.
        tapRowOf(shown(name));
        waitFor(() -> current() instanceof ChatActivity && current().getFragmentView() != null);
        AppStart.settle(500);
        return (ChatActivity) current();
    }

    /** A tap on the list row the view is in (the list tells its row listener). */
    private static void tapRowOf(View row) {
        // Walks up the parents until it reaches a RecyclerView, so the row must sit inside one.
        // The touch then goes to the list rather than the row, and the list hands it on to its row
        // listener.
        View list = row;
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Turns the row's centre into the list's own coordinates. For example, a 1080×120 row at
        // window (0, 300) inside a list at (0, 200) gets a tap at (540, 160).
        tapAt(list, at[0] - listAt[0] + row.getWidth() / 2f, at[1] - listAt[1] + row.getHeight() / 2f);
    }

    private static void send(ChatActivity chat, String text) {
        // The count is taken before sending. The wait below checks that exactly one entry was
        // added and that the entry at this index has an id above zero.
        int before = chat.messages.size();
        chat.chatActivityEnterView.getEditField().setText(text);
        click(AppStart.find(chat.getFragmentView(), "Send"));
        waitFor(() -> chat.messages.size() == before + 1 && chat.messages.get(before).getId() > 0);
    }

    /**
     * Returns the first message whose text has the same characters. contentEquals compares any
     * CharSequence, so styled message text still matches a plain String. If nothing matches, the
     * test fails with the text it looked for.
     */
    private static MessageObject message(ChatActivity chat, String text) {
        for (MessageObject message : chat.messages) {
            if (text.contentEquals(message.messageText)) {
                return message;
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** A finger held on the view for longer than a long press, or just tapped. */
    private static void touch(View view, boolean hold) {
        touchAt(view, view.getWidth() / 2f, view.getHeight() / 2f, hold);
    }

    private static void tapAt(View view, float x, float y) {
        touchAt(view, x, y, false);
    }

    /**
     * The down and the up share one down time, so the view reads them as a single gesture at one
     * point.
     */
    private static void touchAt(View view, float x, float y, boolean hold) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // When held, the looper moves past the long-press timeout by 200 ms so the long-press
        // callback runs; with a 400 ms timeout, it advances 600 ms. A tap waits only 50 ms, which
        // is well under any long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 200 : 50));
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        // The events are recycled only after both have been dispatched.
        down.recycle();
        up.recycle();
        AppStart.settle(300);
    }

    @Test
    public void twoMessagesPickedByLongPressAreForwardedToAnotherChat() {
        contact("Bob");
        Store.User carol = contact("Carol");
        // Carol's chat gets a message before Bob's is opened. The forward picker below is then
        // searched for an item whose id equals her user id.
        ChatActivity carolChat = openChat("Carol");
        send(carolChat, "Hi Carol");
        carolChat.finishFragment();
        ChatActivity chat = openChat("Bob");
        send(chat, "first words");
        send(chat, "second words");

        // The long press starts selection mode, and from then on a plain tap adds a message to it,
        // which gives a count of two.
        touch(shown("first words"), true);
        touch(shown("second words"), false);
        assertEquals(2, chat.selectedTotalCount);
        click(shown("Forward"));
        waitFor(() -> current() instanceof DialogsActivity && current().getFragmentView() != null);
        ListView picker = (ListView) current().getFragmentView();
        for (int i = 0; i < picker.getCount(); i++) {
            if (picker.getItemIdAtPosition(i) == carol.id) {
                picker.performItemClick(picker.getChildAt(i), i, carol.id);
            }
        }
        // Her chat must hold two sent messages ending in "words". Her own "Hi Carol" does not
        // match, so only the forwarded pair counts.
        waitFor(() -> current() instanceof ChatActivity && ((ChatActivity) current()).getDialogId() == carol.id
                && ((ChatActivity) current()).messages.stream().filter(m -> m.getId() > 0 && String.valueOf(m.messageText).endsWith("words")).count() == 2);
        // Forwarding also empties the selection in Bob's chat.
        assertEquals(0, chat.selectedTotalCount);
    }

    @Test
    public void searchedWordLandsOnItsMessage() {
        contact("Bob");
        ChatActivity chat = openChat("Bob");
        send(chat, "apples");
        send(chat, "pears and plums");
        send(chat, "bananas");

        // The search is looked up from the root view, so views outside the fragment's own view are
        // found too.
        click(AppStart.find(chat.getFragmentView().getRootView(), "Search"));
        chat.searchItem.getSearchField().setText("plums");
        // The editor action stands for the keyboard's search key, which starts the search.
        chat.searchItem.getSearchField().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        int found = message(chat, "pears and plums").getId();
        // The match must be both highlighted by its id and counted as the only result.
        waitFor(() -> chat.highlightMessageId == found && "1 of 1".equals(((TextView) shown("1 of 1")).getText().toString()));
        ChatMessageCell cell = (ChatMessageCell) shown("pears and plums");
        assertEquals(found, cell.getMessageObject().getId());
    }

    /** A chat with a merged dialog finds the searched word in both. */
    @Test
    public void searchFindsTheWordInTheMergedDialogToo() {
        contact("Bob");
        Store.User carol = contact("Carol");
        ChatActivity carolChat = openChat("Carol");
        send(carolChat, "plums of Carol");
        carolChat.finishFragment();
        ChatActivity chat = openChat("Bob");
        send(chat, "pears and plums");
        // Setting the merged dialog directly to Carol's chat makes the search cover both, so
        // "plums" gives one hit in each.
        chat.mergeDialogId = carol.id;

        click(AppStart.find(chat.getFragmentView().getRootView(), "Search"));
        chat.searchItem.getSearchField().setText("plums");
        chat.searchItem.getSearchField().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shown("1 of 2");
    }

    /** Once the search is closed, the chat's bar shows the name and status again. */
    @Test
    public void barShowsTheNameAgainAfterTheSearch() {
        contact("Bob");
        ChatActivity chat = openChat("Bob");
        send(chat, "apples");
        click(AppStart.find(chat.getFragmentView().getRootView(), "Search"));
        chat.searchItem.getSearchField().setText("apples");
        chat.searchItem.getSearchField().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shown("1 of 1");
        chat.getActionBar().closeSearchField();
        AppStart.settle(300);
        assertEquals("Bob", String.valueOf(chat.getActionBar().getTitle()));
    }

    @Test
    public void emojiPickedInThePanelGoesIntoTheInput() {
        contact("Bob");
        ChatActivity chat = openChat("Bob");
        chat.chatActivityEnterView.getEditField().setText("Hi ");
        // The cursor goes to index 3, the end of "Hi ", so the emoji is inserted after the space.
        chat.chatActivityEnterView.getEditField().setSelection(3);
        click(shown("Emoji"));
        click(shown("😀"));
        assertEquals("Hi 😀", chat.chatActivityEnterView.getEditField().getText().toString());
    }

    @Test
    public void fraudNoticeOfAChatShowsUntilClosed() throws Exception {
        Store.User bob = contact("Bob");
        // One alert with id 7 for Bob's user is seeded; nextAlertId continues past it.
        seed("chatExtras", "{fraudAlerts:[{id:7,type:0,userId:" + bob.id + ",message:'Never pay a stranger'}],nextAlertId:8}");
        ChatActivity chat = openChat("Bob");
        waitFor(() -> chat.fraudFloatView.getHeight() > 0);
        assertEquals("Never pay a stranger", ((TextView) AppStart.find(chat.fraudFloatView, "@id/messageView")).getText().toString());

        click(AppStart.find(chat.fraudFloatView, "@id/closeView"));
        // Closing must mark the alert closed and collapse the banner to zero height.
        waitFor(() -> chat.fraudAlert != null && chat.fraudAlert.closed && chat.fraudFloatView.getHeight() == 0);
        synchronized (server.store()) {
            // The server records the close per user: my id maps to a list holding alert 7.
            assertTrue(new com.google.gson.Gson().toJson(server.store().chatExtras).contains("\"closedAlerts\":{\"" + me.id + "\":[7]}"));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void voiceMessageIsShownAsTheStandInText() throws Exception {
        Store.User bob = contact("Bob");
        File voice = new File(folder.getRoot(), "voice.ogg");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // The file holds 2048 zero bytes; only its path is handed to the sender.
            out.write(new byte[2048]);
        }
        ChatActivity chat = openChat("Bob");
        // The 3 passed here shows up as the "3 s" in the transcript asserted below.
        SendMessagesHelper.getInstance(0).sendVoice(voice.getAbsolutePath(), 3, bob.id, null);
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).getId() > 0 && chat.messages.get(0).isVoice());
        MessageObject message = chat.messages.get(0);

        touch(shown("Voice message"), true);
        click(shown("Voice to text"));
        waitFor(() -> message.messageOwner.convert_state == 2);
        assertEquals("[stand-in transcript of a 3 s voice message]", message.messageOwner.converted_string);
        // Choosing the menu item must also leave the selection mode that the long press opened.
        assertFalse(chat.actionBar.isActionModeShowed());
        // the transcript's bubble is drawn in the bubble's light colours, dark only where its text is
        AppStart.settle(500);
        View cell = first(root(), ChatMessageCell.class);
        // The cell is drawn into an ARGB bitmap, which NATIVE graphics mode renders with real
        // pixels.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        cell.draw(new android.graphics.Canvas(drawn));
        int dark = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                dark += android.graphics.Color.luminance(drawn.getPixel(x, y)) < 0.2f && android.graphics.Color.alpha(drawn.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        // At most an eighth of the pixels may be dark, meaning luminance under 0.2 and alpha over
        // 128. A 1000×200 cell allows up to 24,999 such pixels.
        assertTrue(dark < drawn.getWidth() * drawn.getHeight() / 8);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void botCommandTappedInTheMenuIsSent() throws Exception {
        Store.User bot = contact("Helper");
        // One category holds the bot, and the bot has a single command whose title differs from
        // the text it sends.
        seed("bots", "{categories:[{name:'Tools',bots:[{userId:" + bot.id + ",commands:[{cmd:'/weather',title:'Weather'}]}]}]}");
        ChatActivity chat = openChat("Helper");
        waitFor(() -> first(root(), org.welnovel.ui.myviews.BotFloatMenuView.class) != null);
        touch(first(root(), org.welnovel.ui.myviews.BotFloatMenuView.class), false);
        TextView title = (TextView) shown("Weather");
        AppStart.settle(1000);
        android.graphics.Rect seen = new android.graphics.Rect();
        // The title counts as whole only if it is not clipped on screen and its height fits the
        // text layout plus its top and bottom padding.
        assertTrue(title.getGlobalVisibleRect(seen) && seen.height() == title.getHeight()
                && title.getHeight() >= title.getTotalPaddingTop() + title.getLayout().getHeight() + title.getTotalPaddingBottom());
        // Starts at the title itself and walks up to the first view that has a click listener,
        // which is what carries the command.
        View command = title;
        while (!command.hasOnClickListeners()) {
            command = (View) command.getParent();
        }
        click(command);
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).getId() > 0);
        // The chat must receive the command text, not its title.
        assertEquals("/weather", chat.messages.get(0).messageOwner.message);
    }

    @Test
    public void groupServiceMessageIsDrawnByTheActionCell() {
        Store.User bob = contact("Bob");
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        java.util.ArrayList<Integer> members = new java.util.ArrayList<>();
        members.add(bob.id);
        // The new group "Trip" has Bob as its only listed member.
        MessagesController.getInstance(0).createChat("Trip", members, null, null, 0, null, null, null, 0);
        click(((BottomBar) AppStart.find(root(), "@id/bottomBarLayout")).getChatLayout());
        waitFor(() -> first(root(), org.welnovel.ui.Cells.DialogCell.class) != null);
        // The first dialog row shown is taken to be the new group.
        tapRowOf(first(root(), org.welnovel.ui.Cells.DialogCell.class));
        waitFor(() -> current() instanceof ChatActivity && ((ChatActivity) current()).getCurrentChat() != null
                && first(current().getFragmentView(), org.welnovel.ui.Cells.ChatActionCell.class) != null);
        org.welnovel.ui.Cells.ChatActionCell cell = (org.welnovel.ui.Cells.ChatActionCell) first(current().getFragmentView(), org.welnovel.ui.Cells.ChatActionCell.class);
        assertEquals("You created the group", cell.getMessageObject().messageText.toString());
        assertTrue(cell.getHeight() > 0);
        // as the other members read it, with a space before the title
        cell.getMessageObject().messageOwner.out = false;
        cell.updateMessageText(cell.getMessageObject());
        assertTrue(cell.getMessageObject().messageText.toString().endsWith(" created the group \"Trip\""));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void botsRowInTheChatListShowsItsWholeName() throws Exception {
        Store.User bot = contact("Quarry Bot");
        seed("bots", "{categories:[{name:'Tools',bots:[{userId:" + bot.id + "}]}]}");
        send(openChat("Quarry Bot"), "Hello");
        current().finishFragment();
        // as the stand-in sends a user of the bot square
        MessagesController.getInstance(0).getUser(bot.id).bot = true;
        click(((BottomBar) AppStart.find(root(), "@id/bottomBarLayout")).getChatLayout());
        waitFor(() -> first(root(), org.welnovel.ui.Cells.DialogCell.class) != null);
        AppStart.settle(300);
        View row = first(root(), org.welnovel.ui.Cells.DialogCell.class);
        // Both values are private fields of the row, so they are read through fieldOf.
        assertTrue((Boolean) fieldOf(row, "showBotIcon"));
        assertEquals("Quarry Bot", ((android.text.Layout) fieldOf(row, "titleLayout")).getText().toString());
    }

    @Test
    public void textSizePreviewFromTheChatSettingsKeepsTheChosenSize() {
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        // The main screen's action bar is a private field, and its left item opens MineFragment.
        click(((org.welnovel.ui.ActionBar.builder.MainActionBarBuilder) fieldOf(current(), "actionBarMenu")).getLeftItem());
        waitFor(() -> current() instanceof MineFragment && current().getFragmentView() != null);
        tapRow(current(), "Chat settings");
        waitFor(() -> current() instanceof ChatSettingsFragment && current().getFragmentView() != null);
        tapRow(current(), "Text size");
        waitFor(() -> current() instanceof MessageSizeActivity && current().getFragmentView() != null);
        MessageSizeActivity page = (MessageSizeActivity) current();

        ((SeekBar) shown("Text size")).setProgress(20 - 12);
        assertEquals(20, MessagesController.fontSize);
        // Menu item 1 saves the size to the preferences; before that tap, only the in-memory size
        // has changed.
        click(((ActionBarMenu) page.getActionBar().createMenu()).getItem(1));
        assertEquals(20, AppConfig.INSTANCE.getPreferences().getInt("fons_size", 0));
    }

    /**
     * Searches depth-first in child order and returns the first view of the type that isShown,
     * meaning it and all its ancestors are visible. A hidden match is skipped, but its children
     * are still searched. Returns null when nothing matches.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks for a field of this name on the object's class and then on each superclass in turn, so
     * the most derived declaration wins. Private fields are made readable first.
     */
    private static Object fieldOf(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                // Any reflection failure other than a missing field fails the test at once instead
                // of moving up the hierarchy.
                throw new AssertionError(e);
            }
        }
        // No class in the chain declares the name.
        throw new AssertionError(name);
    }
}
