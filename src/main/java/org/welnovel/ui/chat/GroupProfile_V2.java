package org.welnovel.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A group's or channel's profile (argument "chat_id"): its name and member count, and a row that
 * opens its chat.
 */
public class GroupProfile_V2 extends BaseFragment {

    private int chatId;

    public GroupProfile_V2(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments != null ? arguments.getInt("chat_id", 0) : 0;
        return chatId != 0 && super.onFragmentCreate();
    }

    private TLRPC.Chat getChat() {
        return getMessagesController().getChat(chatId);
    }

    @Override
    public View createView(Context context) {
        TLRPC.Chat chat = getChat();
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(chat != null ? chat.title : "");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        TextSettingsCell countCell = new TextSettingsCell(context);
        countCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        countCell.setTextAndValue(LocaleController.getString("ChannelMemberCount", R.string.ChannelMemberCount), chat != null ? String.valueOf(chat.participants_count) : "", true);
        layout.addView(countCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextSettingsCell chatCell = new TextSettingsCell(context);
        chatCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        chatCell.setText(LocaleController.getString("GroupChats", R.string.GroupChats), false);
        chatCell.setOnClickListener(v -> openChatForMessage(null));
        layout.addView(chatCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = layout;
        return layout;
    }

    /** The creator, or an admin with the right to delete messages, may delete the shared media. */
    public boolean canDeleteMessages() {
        TLRPC.Chat chat = getChat();
        if (chat == null || chat.creator) {
            return true;
        }
        return chat.admin_rights != null && chat.admin_rights.delete_messages;
    }

    /** Opens the chat, at the given message when there is one. */
    public void openChatForMessage(MessageObject message) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        if (message != null) {
            args.putInt("message_id", message.getId());
        }
        presentFragment(new ChatActivity(args), false);
    }
}
