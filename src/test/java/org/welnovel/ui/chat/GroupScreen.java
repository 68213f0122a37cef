package org.welnovel.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.After;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SignedInScreen;

import stubs.server.GroupHandlers;
import stubs.server.Store;

/**
 * The frame of the group management tests: Alice (signed in) makes a group with the users given,
 * opens its chat and from there its profile, as a user would.
 */
public abstract class GroupScreen extends SignedInScreen {

    /** Closes the screens the test opened, so none of them hears the next test's notifications. */
    @After
    public void closeScreens() {
        for (int i = 0; i < 20 && current() != null; i++) {
            current().finishFragment(false);
        }
    }

    /** The group, made through the app (the server keeps it). */
    protected TLRPC.Chat group(String title, Store.User... members) {
        MessagesController controller = MessagesController.getInstance(0);
        ArrayList<Integer> picked = new ArrayList<>();
        for (Store.User member : members) {
            TLRPC.User user = new TLRPC.TL_user();
            user.id = member.id;
            user.first_name = member.firstName;
            controller.putUser(user, false);
            picked.add(member.id);
        }
        int[] created = new int[1];
        NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> created[0] = (Integer) args[0];
        NotificationCenter.getInstance(0).addObserver(delegate, NotificationCenter.chatDidCreated);
        controller.createChat(title, picked, new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor(() -> created[0] != 0);
        NotificationCenter.getInstance(0).removeObserver(delegate, NotificationCenter.chatDidCreated);
        return controller.getChat(created[0]);
    }

    /** The group's chat screen, then its profile opened from the chat's title. */
    protected GroupProfile_V2 openProfile(TLRPC.Chat chat) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        present(new ChatActivity(args));
        tap(chat.title);
        waitFor(() -> current() instanceof GroupProfile_V2);
        return (GroupProfile_V2) current();
    }

    /** Taps what shows the text, as a finger would (the nearest clickable view holding it). */
    protected void tap(String text) {
        View view = shown(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first text field in the view. */
    protected static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The group as the server keeps it now. */
    protected GroupHandlers.Group kept(int chatId) {
        synchronized (server.store()) {
            return server.store().groups.groups.get(chatId);
        }
    }
}
