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
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DialogActions;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.VideoEditedInfo;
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
import org.welnovel.ui.components.ChatAttachView.ChatAttachLayout;
import org.welnovel.ui.components.ChatAttachView.ChatCameraPopup;
import org.welnovel.ui.components.ChatAttachView.RobotListView;
import org.welnovel.ui.components.ContactsList.ContactsActivity;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.moment.ui.MomentLocationActivity;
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
        getNotificationCenter().addObserver(this, NotificationCenter.attachItemClicked);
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
        getNotificationCenter().removeObserver(this, NotificationCenter.attachItemClicked);
        if (attachLayout != null) {
            attachLayout.unregisterObserver();
        }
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

    public TLRPC.ChatFull getCurrentChatInfo() {
        return currentChat != null ? getMessagesController().getChatFull(currentChat.id) : null;
    }

    public boolean isChannelChat() {
        return ChatObject.isChannel(currentChat) && !currentChat.megagroup;
    }

    public TLRPC.EncryptedChat getCurrentEncryptedChat() {
        return currentEncryptedChat;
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
        // the title opens the profile of the chat: the group's, or the user's
        actionBar.getTitleLayout().setOnClickListener(v -> openProfile());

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
        attachLayout = new ChatAttachLayout(currentAccount, context, this, false);
        attachLayout.setVisibility(View.GONE);
        column.addView(attachLayout, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.getPanelHeight()));
        return fragmentView;
    }

    private void openProfile() {
        Bundle args = new Bundle();
        if (currentChat != null) {
            args.putInt("chat_id", currentChat.id);
            presentFragment(new org.welnovel.ui.chat.GroupProfile_V2(args));
        } else if (currentUser != null) {
            args.putInt("user_id", currentUser.id);
            org.welnovel.ui.chat.ProfileNavigator.openProfileInLayout(parentLayout, args);
        }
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
        } else if (id == NotificationCenter.attachItemClicked) {
            // The panel of the chat shown now is the one tapped.
            if (attachLayout != null && attachLayout.getVisibility() == View.VISIBLE) {
                attachLayout.setVisibility(View.GONE);
                onAttachItemClicked((Integer) args[0]);
            }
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
            chatActivityEnterView.hideKeyboard();
            // The robot list, when open, closes first.
            if (robotListView != null) {
                closeRobotList();
                return;
            }
            attachLayout.setVisibility(attachLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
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
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChatMessageCell) holder.itemView).setMessageObject(messages.get(position));
        }
    }

    // ------------------------------------------------------------------ the attach panel

    /** The panel below the input (ChatAttachLayout); a tapped entry comes back as attachItemClicked. */
    private ChatAttachLayout attachLayout;

    /**
     * Opens what the panel's entry (its id, ChatAttachLayout) picks from; each pick goes to this
     * chat through SendMessagesHelper. Red packet (4), transfer (5), trade (14) and vote (15)
     * open screens this build does not hold yet.
     */
    private void onAttachItemClicked(int id) {
        switch (id) {
            case 0:
            case 3: {
                PhotoPickerPanel panel = new PhotoPickerPanel(this);
                panel.setDelegate(new PhotoPickerPanel.PickerDelegate() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onSendPhotos(ArrayList<SendMessagesHelper.ImageLocation> result, boolean groupMode, boolean original) {
                        getSendMessagesHelper().sendMessages(result, dialog_id, replyingMessageObject, null, groupMode, original);
                        panel.dismissSheet();
                    }

                    @Override
                    public android.graphics.Point getSendTarget() {
                        return null;
                    }

                    @Override
                    public void onSendSingle(SendMessagesHelper.ImageLocation location) {
                        ArrayList<SendMessagesHelper.ImageLocation> result = new ArrayList<>();
                        result.add(location);
                        getSendMessagesHelper().sendMessages(result, dialog_id, replyingMessageObject, null, false, false);
                    }

                    @Override
                    public void hide() {
                    }

                    @Override
                    public void show() {
                    }
                });
                panel.show3();
                break;
            }
            case 1:
            case 2: {
                ChatCameraPopup camera = new ChatCameraPopup(getParentActivity(), this);
                camera.setActionListener(new ChatCameraPopup.CameraActionListener() {
                    @Override
                    public void onMediaSelected(MediaController.PhotoEntry photo, VideoEditedInfo video) {
                        SendMessagesHelper.ImageLocation location = new SendMessagesHelper.ImageLocation();
                        location.path = photo.path;
                        location.isVideo = photo.isVideo;
                        location.videoEditedInfo = video;
                        ArrayList<SendMessagesHelper.ImageLocation> result = new ArrayList<>();
                        result.add(location);
                        getSendMessagesHelper().sendMessages(result, dialog_id, replyingMessageObject, null, false, false);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onCameraOpened() {
                    }
                });
                camera.show();
                camera.showCamera();
                break;
            }
            case 6:
                DialogActions.Companion.getInstance(currentAccount).openSecretChat(currentUser, this);
                break;
            case 7:
                VoIPHelper.startCall(this, currentUser);
                break;
            case 8: {
                MomentLocationActivity picker = new MomentLocationActivity(null);
                picker.setLocationDelegate(info -> {
                    if (info != null) {
                        getSendMessagesHelper().sendVenue(info.name, info.address, info.lat, info.lng, dialog_id, replyingMessageObject);
                    }
                });
                presentFragment(picker);
                break;
            }
            case 9: {
                Bundle args = new Bundle();
                args.putBoolean("returnAsResult", true);
                ContactsActivity contacts = new ContactsActivity(args);
                contacts.setDelegate((user, param, activity) -> getSendMessagesHelper().sendContact(user, dialog_id, replyingMessageObject, null, null));
                presentFragment(contacts);
                break;
            }
            case 10: {
                MusicListFragment music = new MusicListFragment();
                music.setDialogId(getUserConfig().getClientUserId());
                music.setSelectionDelegate(selected -> {
                    for (Object item : selected) {
                        if (item instanceof String) {
                            // A song of the device is picked by its path; it goes described as the music list read it.
                            TLRPC.Document described = null;
                            for (MediaController.AudioEntry entry : music.localAudioList) {
                                if (item.equals(entry.path)) {
                                    described = entry.messageObject.messageOwner.media.document;
                                }
                            }
                            sendLocalFile((String) item, described);
                        } else if (item instanceof MessageObject) {
                            ArrayList<MessageObject> messages = new ArrayList<>();
                            messages.add((MessageObject) item);
                            getSendMessagesHelper().forwardMessages(messages, dialog_id);
                        }
                    }
                    return true;
                });
                presentFragment(music);
                break;
            }
            case 11: {
                Bundle args = new Bundle();
                args.putLong("dialog_id", getUserConfig().getClientUserId());
                args.putBoolean("fromMenu", true);
                SharedMediaFragment cloud = new SharedMediaFragment(args);
                cloud.setDelegate(new SharedMediaFragment.SelectionDelegate() {
                    @Override
                    void onSelectionChanged(ArrayList<MessageObject> messages) {
                        getSendMessagesHelper().forwardMessages(messages, dialog_id);
                    }
                });
                presentFragment(cloud);
                break;
            }
            case 12: {
                Bundle args = new Bundle();
                args.putBoolean("isPrivateChat", currentUser != null);
                FilePickerFragment files = new FilePickerFragment();
                files.setArguments(args);
                files.setParentChatActivity(this);
                files.setDelegate(new FilePickerFragment.SelectionDelegate() {
                    @Override
                    public void onMessagesSelected(ArrayList<MessageObject> messageObjects) {
                        getSendMessagesHelper().forwardMessages(messageObjects, dialog_id);
                    }

                    @Override
                    public void onFilesSelected(ArrayList<String> files) {
                        for (String path : files) {
                            sendLocalFile(path, null);
                        }
                    }

                    @Override
                    public boolean shouldCloseAfterSelect() {
                        return true;
                    }
                });
                presentFragment(files);
                break;
            }
            case 13: {
                robotListView = new RobotListView(getParentActivity());
                robotListView.setSelectListener(user -> {
                    closeRobotList();
                    if (user != null && !TextUtils.isEmpty(user.username)) {
                        chatActivityEnterView.setFieldText("@" + user.username + " ");
                    }
                });
                contentView.addView(robotListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, AndroidUtilities.px2dp(AndroidUtilities.getPanelHeight()), Gravity.BOTTOM));
                break;
            }
            default:
                break;
        }
    }

    /** The robots (RobotListView) shown in the panel's place, from the panel's robot entry. */
    private RobotListView robotListView;

    private void closeRobotList() {
        contentView.removeView(robotListView);
        robotListView.unregisterObservers();
        robotListView = null;
    }

    /** Sends a file of the device as a document: its type from its name, or as the given document describes it (music). */
    private void sendLocalFile(String path, TLRPC.Document described) {
        java.io.File file = new java.io.File(path);
        TLRPC.Document document = new TLRPC.TL_document();
        if (described != null) {
            document.mime_type = described.mime_type;
            document.attributes.addAll(described.attributes);
        } else {
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
            document.mime_type = mime != null ? mime : "application/octet-stream";
        }
        document.size = (int) file.length();
        getSendMessagesHelper().sendDocument(document, null, path, dialog_id, replyingMessageObject, null, null, 0);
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
