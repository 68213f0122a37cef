package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ChatMessageCell;
import org.welnovel.ui.components.ChatActivityEnterView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SizeNotifierFrameLayout;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The chat screen of one dialog: a user's ("user_id"), a group's ("chat_id") or a secret chat
 * ("enc_id"). It shows the dialog's history (stored first, then the server's), sends the typed
 * text, shows the messages that arrive and how own messages fare (sent, read, failed), marks what
 * it shows as read and offers a preview of a link in the typed text.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int LOAD_COUNT = 50;

    public TLRPC.User currentUser;
    public TLRPC.Chat currentChat;
    public TLRPC.EncryptedChat currentEncryptedChat;
    private long dialog_id;

    public final ArrayList<MessageObject> messages = new ArrayList<>();
    private final HashMap<Integer, MessageObject> messagesDict = new HashMap<>();
    private boolean loadingFromServer;
    private int lastReadMaxId;

    public SizeNotifierFrameLayout contentView;
    public RecyclerListView chatListView;
    public LinearLayoutManager chatLayoutManager;
    private ChatListAdapter chatAdapter;
    public ChatActivityEnterView chatActivityEnterView;
    private FrameLayout replyLayout;
    private TextView replyNameTextView;
    private TextView replyObjectTextView;

    /** The message being answered, shown in the reply panel. */
    private MessageObject replyingMessageObject;
    /** The request looking up a preview of the typed links (0: none running). */
    int linkSearchRequestId;
    /** The links of the typed text the last lookup was for. */
    ArrayList<CharSequence> foundUrls;
    /** The preview of the typed links, sent with the message. */
    TLRPC.WebPage foundWebPage;
    /** The link a document preview stands for. */
    String pendingLinkSearchString;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        int encId = arguments.getInt("enc_id", 0);
        if (chatId != 0) {
            currentChat = getMessagesController().getChat(chatId);
            if (currentChat == null) {
                currentChat = getMessagesStorage().getChatSync(chatId);
                if (currentChat == null) {
                    return false;
                }
                getMessagesController().putChat(currentChat, true);
            }
            dialog_id = -chatId;
        } else if (userId != 0) {
            currentUser = getUserOrStored(userId);
            if (currentUser == null) {
                return false;
            }
            dialog_id = userId;
        } else if (encId != 0) {
            currentEncryptedChat = getMessagesController().getEncryptedChat(encId);
            if (currentEncryptedChat == null) {
                return false;
            }
            int peerId = currentEncryptedChat.admin_id == getUserConfig().getClientUserId() ? currentEncryptedChat.participant_id : currentEncryptedChat.admin_id;
            currentUser = getUserOrStored(peerId);
            if (currentUser == null) {
                return false;
            }
            dialog_id = ((long) encId) << 32;
        } else {
            return false;
        }
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageReceivedByServer);
        getNotificationCenter().addObserver(this, NotificationCenter.messageSendError);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesRead);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        getMessagesController().loadMessages(dialog_id, LOAD_COUNT, 0, true, classGuid);
        return true;
    }

    private TLRPC.User getUserOrStored(int userId) {
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null) {
            user = getMessagesStorage().getUserSync(userId);
            if (user != null) {
                getMessagesController().putUser(user, true);
            }
        }
        return user;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageReceivedByServer);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageSendError);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesRead);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        if (linkSearchRequestId != 0) {
            getConnectionsManager().cancelRequest(linkSearchRequestId, true);
            linkSearchRequestId = 0;
        }
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public TLRPC.Chat getCurrentChat() {
        return currentChat;
    }

    public long getDialogId() {
        return dialog_id;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        updateTitle();

        contentView = new SizeNotifierFrameLayout(context);
        contentView.setBackgroundColor(0xffe6ebee);
        fragmentView = contentView;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        chatListView = new RecyclerListView(context);
        chatLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        chatLayoutManager.setStackFromEnd(true);
        chatListView.setLayoutManager(chatLayoutManager);
        chatListView.setClipToPadding(false);
        chatListView.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(3));
        chatAdapter = new ChatListAdapter(context);
        chatListView.setAdapter(chatAdapter);
        column.addView(chatListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));

        replyLayout = new FrameLayout(context);
        replyLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        replyLayout.setVisibility(View.GONE);
        replyNameTextView = new TextView(context);
        replyNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        replyNameTextView.setTextColor(Theme.getColor("chat_replyNameText"));
        replyNameTextView.setSingleLine(true);
        replyNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        replyLayout.addView(replyNameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 6, 52, 0));
        replyObjectTextView = new TextView(context);
        replyObjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        replyObjectTextView.setTextColor(Theme.getColor("chat_replyMessageText"));
        replyObjectTextView.setSingleLine(true);
        replyObjectTextView.setEllipsize(TextUtils.TruncateAt.END);
        replyLayout.addView(replyObjectTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 26, 52, 6));
        ImageView closeReply = new ImageView(context);
        closeReply.setScaleType(ImageView.ScaleType.CENTER);
        closeReply.setImageResource(R.drawable.ic_close_white);
        closeReply.setColorFilter(0xff8a8a8a);
        closeReply.setOnClickListener(v -> showReplyPanel(false, null, null, foundWebPage, true));
        replyLayout.addView(closeReply, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        column.addView(replyLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        chatActivityEnterView = new ChatActivityEnterView(getParentActivity(), contentView, this, currentChat != null, false);
        chatActivityEnterView.setDelegate(new EnterViewDelegate());
        column.addView(chatActivityEnterView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }

    private void updateTitle() {
        if (actionBar == null) {
            return;
        }
        if (currentChat != null) {
            actionBar.setTitle(currentChat.title);
            actionBar.setSubtitle(LocaleController.formatPluralString("Members", currentChat.participants_count));
        } else if (currentUser != null) {
            actionBar.setTitle(ContactsController.getUserName(currentUser));
            actionBar.setSubtitle(LocaleController.formatUserStatus(currentAccount, currentUser));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        markRead();
    }

    /** Marks the shown incoming messages read, up to the newest one, once per new message. */
    private void markRead() {
        if (isFinished || fragmentView == null || parentLayout == null || parentLayout.getLastFragment() != this) {
            return;
        }
        int maxId = 0;
        int maxDate = 0;
        boolean unread = false;
        for (int a = 0; a < messages.size(); a++) {
            MessageObject message = messages.get(a);
            if (!message.isOut() && message.getId() > 0) {
                maxId = Math.max(maxId, message.getId());
                maxDate = Math.max(maxDate, message.messageOwner.date);
                if (message.isUnread()) {
                    unread = true;
                }
            }
        }
        if (maxId > lastReadMaxId && unread) {
            lastReadMaxId = maxId;
            getMessagesController().markDialogAsRead(dialog_id, maxId, 0, maxDate, false, false);
            for (int a = 0; a < messages.size(); a++) {
                MessageObject message = messages.get(a);
                if (!message.isOut() && message.getId() > 0 && message.getId() <= maxId) {
                    message.messageOwner.unread = false;
                }
            }
        }
    }

    /** Adds messages not shown yet, oldest first; returns whether any came in. */
    private boolean addMessages(ArrayList<MessageObject> arr) {
        boolean added = false;
        for (int a = 0; a < arr.size(); a++) {
            MessageObject message = arr.get(a);
            if (messagesDict.containsKey(message.getId())) {
                continue;
            }
            messagesDict.put(message.getId(), message);
            int index = messages.size();
            while (index > 0 && isOlder(message, messages.get(index - 1))) {
                index--;
            }
            messages.add(index, message);
            added = true;
        }
        return added;
    }

    private static boolean isOlder(MessageObject a, MessageObject b) {
        if (a.messageOwner.date != b.messageOwner.date) {
            return a.messageOwner.date < b.messageOwner.date;
        }
        // unsent messages (negative ids) come after the sent ones of the same second
        if (a.getId() > 0 && b.getId() > 0) {
            return a.getId() < b.getId();
        }
        return a.getId() > 0 && b.getId() < 0;
    }

    private void updateList(boolean scrollToEnd) {
        if (chatAdapter == null) {
            return;
        }
        chatAdapter.notifyDataSetChanged();
        if (scrollToEnd && !messages.isEmpty()) {
            chatListView.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoad) {
            if ((Integer) args[2] != classGuid || (Long) args[0] != dialog_id) {
                return;
            }
            boolean fromCache = (Boolean) args[3];
            if (addMessages((ArrayList<MessageObject>) args[1])) {
                updateList(true);
            }
            if (fromCache && !loadingFromServer && currentEncryptedChat == null) {
                loadingFromServer = true;
                getMessagesController().loadMessages(dialog_id, LOAD_COUNT, 0, false, classGuid);
            }
            markRead();
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            if ((Long) args[0] != dialog_id) {
                return;
            }
            if (addMessages((ArrayList<MessageObject>) args[1])) {
                updateList(true);
                markRead();
            }
        } else if (id == NotificationCenter.messageReceivedByServer) {
            Integer oldId = (Integer) args[0];
            Integer newId = (Integer) args[1];
            MessageObject message = messagesDict.remove(oldId);
            if (message == null) {
                return;
            }
            message.messageOwner.id = newId;
            message.messageOwner.send_state = 0;
            MessageObject existing = messagesDict.get(newId);
            if (existing != null && existing != message) {
                messages.remove(message);
            } else {
                messagesDict.put(newId, message);
            }
            updateList(false);
        } else if (id == NotificationCenter.messageSendError) {
            MessageObject message = messagesDict.get((Integer) args[0]);
            if (message != null) {
                message.messageOwner.send_state = 2;
                updateList(false);
            }
        } else if (id == NotificationCenter.messagesRead) {
            if ((Long) args[0] != dialog_id) {
                return;
            }
            int maxId = (Integer) args[1];
            boolean outbox = (Boolean) args[2];
            for (int a = 0; a < messages.size(); a++) {
                MessageObject message = messages.get(a);
                if (message.isOut() == outbox && message.getId() > 0 && message.getId() <= maxId) {
                    message.messageOwner.unread = false;
                }
            }
            updateList(false);
        } else if (id == NotificationCenter.messagesDeleted) {
            ArrayList<Integer> ids = (ArrayList<Integer>) args[0];
            boolean removed = false;
            for (int a = 0; a < ids.size(); a++) {
                MessageObject message = messagesDict.remove(ids.get(a));
                if (message != null) {
                    messages.remove(message);
                    removed = true;
                }
            }
            if (removed) {
                updateList(false);
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            if (currentUser != null) {
                TLRPC.User user = getMessagesController().getUser(currentUser.id);
                if (user != null) {
                    currentUser = user;
                }
            } else if (currentChat != null) {
                TLRPC.Chat chat = getMessagesController().getChat(currentChat.id);
                if (chat != null) {
                    currentChat = chat;
                }
            }
            updateTitle();
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        }
    }

    /** Sends the typed text (with the reply and the link preview shown), then empties the field. */
    private void sendMessage(CharSequence text) {
        String message = text.toString().trim();
        if (message.isEmpty()) {
            return;
        }
        getSendMessagesHelper().sendMessage(message, dialog_id, replyingMessageObject, foundWebPage, foundWebPage == null, null, null, null);
        chatActivityEnterView.clearText();
        if (replyingMessageObject != null || foundWebPage != null) {
            showReplyPanel(false, null, null, foundWebPage, false);
            foundWebPage = null;
        }
        foundUrls = null;
    }

    /**
     * Looks for links in the typed text (off the UI thread, by LinkPreviewTask) and asks the server
     * for their preview. A secret chat looks only when link previews there are not turned off.
     */
    public void searchLinks(CharSequence charSequence, boolean force) {
        if (currentEncryptedChat != null && getMessagesController().secretWebpagePreview == 0) {
            return;
        }
        if (force && foundWebPage != null) {
            return;
        }
        Utilities.searchQueue.postRunnable(new LinkPreviewTask(this, charSequence, force));
    }

    /**
     * Shows or hides the panel above the input: the message answered or the link preview. Closing
     * the preview by hand (cancel) drops it, so the message goes without it.
     */
    public void showReplyPanel(boolean show, MessageObject messageObject, ArrayList<MessageObject> messageObjects, TLRPC.WebPage webPage, boolean cancel) {
        if (replyLayout == null) {
            return;
        }
        if (show) {
            if (messageObject != null) {
                replyingMessageObject = messageObject;
                TLRPC.User user = getMessagesController().getUser(messageObject.messageOwner.from_id);
                replyNameTextView.setText(user != null ? ContactsController.getUserName(user) : "");
                replyObjectTextView.setText(messageObject.messageText);
            } else if (webPage != null) {
                replyNameTextView.setText(!TextUtils.isEmpty(webPage.site_name) ? webPage.site_name : webPage.url);
                replyObjectTextView.setText(!TextUtils.isEmpty(webPage.title) ? webPage.title : webPage.description);
            } else {
                return;
            }
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            if (cancel && replyingMessageObject == null) {
                foundWebPage = null;
            }
            replyingMessageObject = null;
            replyLayout.setVisibility(View.GONE);
        }
    }

    private class EnterViewDelegate implements ChatActivityEnterView.ChatActivityEnterViewDelegate {
        @Override
        public void onMessageSend(CharSequence message) {
            sendMessage(message);
        }

        @Override
        public void needSendTyping() {
        }

        @Override
        public void onTextChanged(CharSequence text, boolean bigChange) {
            searchLinks(text, bigChange);
        }

        @Override
        public void onAttachButtonHidden() {
        }

        @Override
        public void onAttachButtonShow() {
        }

        @Override
        public void onWindowSizeChanged(int size) {
        }

        @Override
        public void onStickersTab(boolean opened) {
        }

        @Override
        public void onMessageEditEnd(boolean loading) {
        }

        @Override
        public void didPressedAttachButton() {
        }

        @Override
        public void needStartRecordVideo(int state) {
        }

        @Override
        public void needChangeVideoPreviewState(int state, float seekProgress) {
        }

        @Override
        public void onSwitchRecordMode(boolean video) {
        }

        @Override
        public void onPreAudioVideoRecord() {
        }

        @Override
        public void needStartRecordAudio(int state) {
        }

        @Override
        public void needShowMediaBanHint() {
        }
    }

    private class ChatListAdapter extends RecyclerListView.SelectionAdapter {
        private final Context context;

        ChatListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChatMessageCell cell = new ChatMessageCell(context);
            cell.isChat = currentChat != null;
            cell.setDelegate(new ChatMessageCell.ChatMessageCellDelegate() {
                @Override
                public void didPressOther(ChatMessageCell pressed, float x, float y) {
                    openRedPacket(pressed.getMessageObject());
                }
            });
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChatMessageCell) holder.itemView).setMessageObject(messages.get(position));
        }
    }

    /**
     * The attach panel's red packet entry: the send screen for this chat, a user's (chat type 1) or
     * a group's (2, a channel 3) with its member count and members.
     */
    public void openRedPacketSend() {
        Bundle args = new Bundle();
        args.putBoolean("isChat", currentChat != null);
        args.putInt("chatType", currentChat == null ? 1 : org.welnovel.messenger.ChatObject.isChannel(currentChat) ? 3 : 2);
        args.putInt("id", currentChat != null ? currentChat.id : currentUser.id);
        args.putInt("count", currentChat != null ? currentChat.participants_count : 2);
        args.putBoolean("canPrivateChat", true);
        org.welnovel.ui.ptactivities.RedPacketSendActivity fragment = new org.welnovel.ui.ptactivities.RedPacketSendActivity();
        fragment.setArguments(args);
        if (currentChat != null) {
            fragment.setChatInfo(getMessagesController().getChatFull(currentChat.id));
        }
        presentFragment(fragment);
    }

    /**
     * A red packet message opens its envelope once the server told its state: one in a coin in
     * RedPacketPopup, one in money in RedPacketOpenDialog; one the user has taken a share of opens
     * its detail instead.
     */
    private void openRedPacket(MessageObject messageObject) {
        TLRPC.Message2 message = messageObject.messageOwner;
        TLRPC.InputPeer peer = getMessagesController().getInputPeer((int) dialog_id);
        if (message.media instanceof org.welnovel.tgnet.ApiTypes.RedPacketMediaMessage) {
            org.welnovel.tgnet.ApiTypes.RedPacketMediaMessage media = (org.welnovel.tgnet.ApiTypes.RedPacketMediaMessage) message.media;
            String rpmId = media.rpmData != null ? media.rpmData.getRpmId() : null;
            getRedpacketController().checkRpm(classGuid, message.id, peer, new org.welnovel.ui.redpacket.jsondata.RedPacketCheckRequest(rpmId), args -> AndroidUtilities.runOnUIThread(() -> {
                if (args.length == 0 || !(args[0] instanceof org.welnovel.ui.redpacket.jsondata.RedPacketDetail)) {
                    showAlert(args.length > 0 && args[0] instanceof String ? (String) args[0] : LocaleController.getString("InternalError", R.string.InternalError));
                } else if (((org.welnovel.ui.redpacket.jsondata.RedPacketDetail) args[0]).isReceived()) {
                    Bundle detail = new Bundle();
                    detail.putString("data", rpmId);
                    detail.putSerializable("detailData", (org.welnovel.ui.redpacket.jsondata.RedPacketDetail) args[0]);
                    org.welnovel.ui.ptactivities.RedPacketDetailActivity fragment = new org.welnovel.ui.ptactivities.RedPacketDetailActivity();
                    fragment.setArguments(detail);
                    presentFragment(fragment);
                } else {
                    org.welnovel.ui.redpacket.RedPacketPopup.getInstance().attachTo(currentAccount, getParentActivity())
                            .setData((org.welnovel.ui.redpacket.jsondata.RedPacketDetail) args[0], media, peer, rpmId, message)
                            .setParentFragment(this).show();
                }
            }));
        } else if (message.media instanceof org.welnovel.tgnet.ApiTypes.RedPacketMessage) {
            org.welnovel.tgnet.ApiTypes.RedPacketMessage media = (org.welnovel.tgnet.ApiTypes.RedPacketMessage) message.media;
            long rpmId = media.rpmData != null ? media.rpmData.getRpmId() : 0;
            getRedPacketController().checkRpm(classGuid, message.id, peer, new org.welnovel.ui.redpacket.jsondata.RedPacketDetail.CheckRequest(rpmId), args -> AndroidUtilities.runOnUIThread(() -> {
                if (args.length == 0 || !(args[0] instanceof org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.RedPacketMessage)) {
                    showAlert(args.length > 0 && args[0] instanceof String ? (String) args[0] : LocaleController.getString("InternalError", R.string.InternalError));
                    return;
                }
                org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.RedPacketMessage data = (org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.RedPacketMessage) args[0];
                if (data.isReceived()) {
                    Bundle detail = new Bundle();
                    detail.putLong("data", rpmId);
                    detail.putSerializable("detailData", data);
                    org.welnovel.ui.redpacket.RedPacketDetailFragment fragment = new org.welnovel.ui.redpacket.RedPacketDetailFragment();
                    fragment.setArguments(detail);
                    presentFragment(fragment);
                } else {
                    org.welnovel.ui.redpacket.RedPacketOpenDialog.getInstance().show(currentAccount, getParentActivity())
                            .bindData(data, media, peer, currentChat != null ? currentChat.id : 0, rpmId, message)
                            .setParentFragment(this).showEnvelopeAnimated();
                }
            }));
        }
    }

    /**
     * Forwards the messages picked on another screen to this chat. The comment and reply a forward
     * may carry are not used (the callers pass none).
     */
    public void setForwardMessages(boolean send, CharSequence comment, ArrayList<MessageObject> messages, MessageObject replyTo, boolean silent) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        getSendMessagesHelper().forwardMessages(messages, dialog_id);
    }
}
