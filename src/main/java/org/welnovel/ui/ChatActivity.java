/*
 * Drives the chat screen of one dialog. onFragmentCreate turns the arguments into dialog_id,
 * registers NotificationCenter observers and asks MessagesController for the first page. After
 * that, loads, new messages, server acknowledgements, send errors, reads, deletions and clears
 * arrive in didReceivedNotification. Each is applied to messages (oldest first) and messagesDict
 * (by id), which change together, and then redrawn with notifyDataSetChanged. createView stacks
 * the list, the reply panel, the input, the extra views and the attach panel in one column. A tap
 * on the attach panel returns as attachItemClicked and is handled in onAttachItemClicked. The
 * selection, the search, the mentions, the bot menu, the fraud banner and the tip window use
 * ChatSelectionKt and SearchController, and onBackPressed closes these one at a time before
 * leaving.
 */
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
import org.welnovel.messenger.ConvertListener;
import org.welnovel.messenger.SearchController;
import org.welnovel.messenger.VoiceToTextController;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.Adapters.MentionsAdapter;
import org.welnovel.ui.Cells.ChatActionCell;
import org.welnovel.ui.Cells.FraudFloatView;
import org.welnovel.ui.components.TranslateItemAnimator;
import org.welnovel.ui.myviews.BotFloatMenuView;
import org.welnovel.ui.myviews.DragWindowView;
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
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ChatMessageCell;
import org.welnovel.ui.Cells.GuaranteedTradeCell;
import org.welnovel.ui.walletactivities.TransferDetailFragment;
import org.welnovel.ui.transfer.ChatTransferActivity;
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

    /**
     * The page size for every loadMessages call: the stored page, the server page after it, and
     * the page loaded toward a search hit.
     */
    private static final int LOAD_COUNT = 50;

    public TLRPC.User currentUser;
    public TLRPC.Chat currentChat;
    public TLRPC.EncryptedChat currentEncryptedChat;
    /**
     * A user's dialog id is the user id and a group's is the negated chat id. A secret chat's id
     * is enc_id shifted into the upper 32 bits. For example, enc_id 5 gives 5 << 32 = 21474836480,
     * whose (int) cast is 0. markRead and forwardSelected rely on that 0 to recognise secret
     * chats.
     */
    private long dialog_id;

    /**
     * messages is kept sorted by isOlder, and messagesDict maps each id to the same object. Every
     * insert, re-key and removal below updates both together. Tip notices are kept out of both.
     */
    public final ArrayList<MessageObject> messages = new ArrayList<>();
    private final HashMap<Integer, MessageObject> messagesDict = new HashMap<>();
    /**
     * Set once when the server page is requested after the stored one, so later cached loads do
     * not ask the server again.
     */
    private boolean loadingFromServer;
    /**
     * The last id passed to markDialogAsRead. It starts at 0. In a secret chat it moves down,
     * because local ids there are negative.
     */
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
        // The arguments are checked in the order chat_id, user_id, enc_id, and the first non-zero
        // one wins. Every failed lookup returns false before any observer is registered.
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        int encId = arguments.getInt("enc_id", 0);
        if (chatId != 0) {
            currentChat = getMessagesController().getChat(chatId);
            if (currentChat == null) {
                // When the controller has no cached copy, the stored one is read synchronously and
                // put into the controller's cache for later lookups.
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
            // The secret chat's peer is whichever of admin_id and participant_id is not the own
            // user.
            int peerId = currentEncryptedChat.admin_id == getUserConfig().getClientUserId() ? currentEncryptedChat.participant_id : currentEncryptedChat.admin_id;
            currentUser = getUserOrStored(peerId);
            if (currentUser == null) {
                return false;
            }
            dialog_id = ((long) encId) << 32;
        } else {
            return false;
        }
        // Observers are registered only once the dialog is resolved. Each one has a removeObserver
        // in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageReceivedByServer);
        getNotificationCenter().addObserver(this, NotificationCenter.messageSendError);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesRead);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.historyCleared);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().addObserver(this, NotificationCenter.attachItemClicked);
        // The first page, asked with the fourth argument true. When its messagesDidLoad comes back
        // marked fromCache, the handler asks for the same page again with false.
        getMessagesController().loadMessages(dialog_id, LOAD_COUNT, 0, true, classGuid);
        // This registers the search-results observer and the voice-to-text listener.
        onExtrasCreate();
        return true;
    }

    /**
     * Same lookup as for groups: the controller's cache first, then storage, and a stored user is
     * cached in the controller.
     */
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
        getNotificationCenter().removeObserver(this, NotificationCenter.historyCleared);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        onExtrasDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.attachItemClicked);
        // The attach panel and the robot list registered observers of their own, so they are
        // unregistered here too.
        if (attachLayout != null) {
            attachLayout.unregisterObserver();
        }
        if (robotListView != null) {
            robotListView.unregisterObservers();
            robotListView = null;
        }
        // A link preview request still running is cancelled, and the id goes back to 0, meaning
        // none is running.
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
        // Only a group has full info here; for a user or a secret chat this returns null.
        return currentChat != null ? getMessagesController().getChatFull(currentChat.id) : null;
    }

    public boolean isChannelChat() {
        // This is true for a channel that is not a megagroup.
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
                    // With messages selected, back first leaves the selection instead of closing
                    // the chat.
                    if (actionBar.isActionModeShowed()) {
                        hideSelectionMode();
                        return;
                    }
                    finishFragment();
                } else {
                    onExtrasItemClick(id);
                }
            }
        });
        // updateTitle needs only the action bar, so the title is set before the content views
        // exist.
        updateTitle();
        // the title opens the profile of the chat: the group's, or the user's
        actionBar.getTitleLayout().setOnClickListener(v -> openProfile());

        contentView = new SizeNotifierFrameLayout(context);
        // the wallpaper picked in the chat settings (a picture or a colour) shows behind the messages
        contentView.setBackground(Theme.getCachedWallpaper());
        fragmentView = contentView;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        chatListView = new RecyclerListView(context);
        chatLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short history at the bottom next to the input. Because
        // messages run oldest first, the newest message is always the last row.
        chatLayoutManager.setStackFromEnd(true);
        chatListView.setLayoutManager(chatLayoutManager);
        chatListView.setClipToPadding(false);
        // With clipToPadding off, rows stay visible while they scroll through the 4dp and 3dp
        // padding.
        chatListView.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(3));
        chatAdapter = new ChatListAdapter(context);
        chatListView.setAdapter(chatAdapter);
        chatListView.setItemAnimator(new TranslateItemAnimator(this));
        // Height 0 with weight 1 gives the list all the height left over by the reply panel, input
        // and panels below it.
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
        // The close button passes cancel true. So, with no reply being shown, closing the panel
        // also drops the found link preview (see showReplyPanel).
        closeReply.setOnClickListener(v -> showReplyPanel(false, null, null, foundWebPage, true));
        replyLayout.addView(closeReply, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        column.addView(replyLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        chatActivityEnterView = new ChatActivityEnterView(getParentActivity(), contentView, this, currentChat != null, false);
        chatActivityEnterView.setDelegate(new EnterViewDelegate());
        column.addView(chatActivityEnterView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // createExtrasViews inserts the mention list and the bot row at the input's index. It must
        // therefore run after the input is added and before the attach panel is appended.
        createExtrasViews(context, column);
        attachLayout = new ChatAttachLayout(currentAccount, context, this, false);
        attachLayout.setVisibility(View.GONE);
        // These are plain LayoutParams, so getPanelHeight() is used in pixels here. The robot list
        // at the bottom converts the same value to dp.
        column.addView(attachLayout, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.getPanelHeight()));
        return fragmentView;
    }

    private void openProfile() {
        Bundle args = new Bundle();
        // A group opens its group profile, while a user or secret chat opens the user's profile.
        if (currentChat != null) {
            args.putInt("chat_id", currentChat.id);
            presentFragment(new org.welnovel.ui.chat.GroupProfile_V2(args));
        } else if (currentUser != null) {
            args.putInt("user_id", currentUser.id);
            if (currentEncryptedChat != null) {
                // the secret chat's profile shows its key
                args.putLong("dialog_id", dialog_id);
            }
            org.welnovel.ui.chat.ProfileNavigator.openProfileInLayout(parentLayout, args);
        }
    }

    private void updateTitle() {
        if (actionBar == null) {
            return;
        }
        if (currentChat != null) {
            actionBar.setTitle(currentChat.title);
            // A group's subtitle is its plural member count. A user's subtitle is their status,
            // and the user's avatar is also shown in the title.
            actionBar.setSubtitle(LocaleController.formatPluralString("Members", currentChat.participants_count));
        } else if (currentUser != null) {
            actionBar.setTitle(ContactsController.getUserName(currentUser));
            actionBar.setSubtitle(LocaleController.formatUserStatus(currentAccount, currentUser));
            actionBar.setTitleAvatar(currentUser, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again on resume marks the messages that arrived while another screen was on top,
        // once this chat is shown again.
        markRead();
    }

    /** Marks the shown incoming messages read, up to the newest one, once per new message. */
    private void markRead() {
        // Nothing is marked unless this screen has its view and is the top fragment of its layout,
        // so hidden chats never send reads.
        if (isFinished || fragmentView == null || parentLayout == null || parentLayout.getLastFragment() != this) {
            return;
        }
        // a secret chat's messages keep their local ids, negative and counting down
        boolean secret = (int) dialog_id == 0;
        int maxId = 0;
        int maxDate = 0;
        boolean unread = false;
        for (int a = 0; a < messages.size(); a++) {
            MessageObject message = messages.get(a);
            // Only incoming messages count: with positive server ids in a normal dialog, or with
            // negative local ids in a secret chat. Own messages and the other sign are skipped.
            if (!message.isOut() && (secret ? message.getId() < 0 : message.getId() > 0)) {
                // For example, incoming ids 10 and 12 give maxId 12. Secret ids -3 and -7 give -7,
                // the newest local id.
                maxId = secret ? Math.min(maxId, message.getId()) : Math.max(maxId, message.getId());
                maxDate = Math.max(maxDate, message.messageOwner.date);
                if (message.isUnread()) {
                    unread = true;
                }
            }
        }
        // A read is sent only when a newer message than the last read one is shown and something
        // is still unread. For example, with lastReadMaxId 12 and a new unread 15, the range up to
        // 15 is marked. When everything is already read, nothing is sent and lastReadMaxId stays
        // the same.
        if ((secret ? maxId < lastReadMaxId : maxId > lastReadMaxId) && unread) {
            lastReadMaxId = maxId;
            // A normal dialog passes maxId in the first id slot and 0 in the second; a secret chat
            // swaps them. The newest date is passed along too.
            getMessagesController().markDialogAsRead(dialog_id, secret ? 0 : maxId, secret ? maxId : 0, maxDate, false, false);
            for (int a = 0; a < messages.size(); a++) {
                MessageObject message = messages.get(a);
                // The local copies in the same range are marked read as well, so the next pass
                // finds nothing unread and sends nothing.
                if (!message.isOut() && (secret ? message.getId() < 0 && message.getId() >= maxId : message.getId() > 0 && message.getId() <= maxId)) {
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
            // Tip notices never enter the list. Only the one with the highest id is kept, and
            // updateTipWindow shows it.
            if (message.messageOwner instanceof ApiTypes.MessageTipNotice) {
                if (tipNotice == null || tipNotice.getId() < message.getId()) {
                    tipNotice = message;
                }
                continue;
            }
            MessageObject shown = messagesDict.get(message.getId());
            // An id already shown, for example the same message from the stored page and then from
            // the server, is never added twice.
            if (shown != null) {
                // the same message edited (a trade's status) takes the shown one's place
                if (message.messageOwner.edit_date > shown.messageOwner.edit_date) {
                    // When the edit dates are equal the shown object stays. A newer edit takes the
                    // old one's place at the same position.
                    messages.set(messages.indexOf(shown), message);
                    messagesDict.put(message.getId(), message);
                    added = true;
                }
                continue;
            }
            messagesDict.put(message.getId(), message);
            int index = messages.size();
            // The insertion point is searched from the end, because arrivals are usually the
            // newest. For example, with dates 100, 200 and 300 and a new message at 250, the loop
            // stops before 300, giving 100, 200, 250, 300.
            while (index > 0 && isOlder(message, messages.get(index - 1))) {
                index--;
            }
            messages.add(index, message);
            added = true;
        }
        return added;
    }

    /**
     * Messages are ordered by date first. Two sent messages in the same second are ordered by
     * ascending id. Two unsent ones are never "older", so they keep their arrival order.
     */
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
        // The whole list is redrawn each time; no per-row change is reported.
        chatAdapter.notifyDataSetChanged();
        if (scrollToEnd && !messages.isEmpty()) {
            chatListView.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoad) {
            // Only pages this screen asked for, with its classGuid and its dialog, are taken.
            // Pages for other screens are ignored.
            if ((Integer) args[2] != classGuid || (Long) args[0] != dialog_id) {
                return;
            }
            boolean fromCache = (Boolean) args[3];
            if (addMessages((ArrayList<MessageObject>) args[1])) {
                // The list scrolls to the end unless a pending search target has just been found
                // and scrolled to.
                updateList(!scrollToFoundMessage());
            }
            updateTipWindow();
            // A secret chat uses only its stored history. Other dialogs ask the server once, after
            // the first stored page.
            if (fromCache && !loadingFromServer && currentEncryptedChat == null) {
                loadingFromServer = true;
                getMessagesController().loadMessages(dialog_id, LOAD_COUNT, 0, false, classGuid);
            }
            markRead();
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            // New messages of other dialogs are ignored.
            if ((Long) args[0] != dialog_id) {
                return;
            }
            if (addMessages((ArrayList<MessageObject>) args[1])) {
                // A new message always scrolls to the newest row and is marked read if the screen
                // is on top.
                updateList(true);
                markRead();
            }
            updateTipWindow();
        } else if (id == NotificationCenter.messageReceivedByServer) {
            Integer oldId = (Integer) args[0];
            Integer newId = (Integer) args[1];
            // The message is looked up by its local id and re-keyed under the server id. If that
            // id is already shown, because the sent message also arrived with a server page, the
            // local copy leaves the list so it does not show twice. send_state is set to 0 here
            // and to 2 on a send error.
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
            // A send error refers to the local id the message still has.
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
            // outbox true marks own messages as read by the peer, and false marks incoming ones.
            // Only positive ids are compared, so secret chats' negative local ids never match.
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
                // Ids not shown in this chat are skipped. A deleted message that was selected is
                // unselected, so the selection counts stay right.
                MessageObject message = messagesDict.remove(ids.get(a));
                if (message != null) {
                    messages.remove(message);
                    removed = true;
                    unselectMessage(message);
                }
            }
            if (removed) {
                updateList(false);
            }
        } else if (id == NotificationCenter.historyCleared) {
            if ((Long) args[0] == dialog_id) {
                // Both the list and the map are emptied together.
                messages.clear();
                messagesDict.clear();
                updateList(false);
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            // The cached user or group object is replaced by the controller's current copy before
            // the title is rebuilt.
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
        } else {
            // Any other id, such as search results, goes to the extras handler.
            didReceivedExtrasNotification(id, args);
        }
    }

    /** Sends the typed text (with the reply and the link preview shown), then empties the field. */
    private void sendMessage(CharSequence text) {
        String message = text.toString().trim();
        // The text is trimmed, so a blank text sends nothing and the field is not cleared.
        if (message.isEmpty()) {
            return;
        }
        getSendMessagesHelper().sendMessage(message, dialog_id, replyingMessageObject, foundWebPage, foundWebPage == null, null, null, null);
        chatActivityEnterView.clearText();
        if (replyingMessageObject != null || foundWebPage != null) {
            // The panel is closed with cancel false, which keeps foundWebPage. It is cleared on
            // the next line, only after the message has gone with it.
            showReplyPanel(false, null, null, foundWebPage, false);
            foundWebPage = null;
        }
        // The links of the sent text are forgotten.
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
        // A forced search keeps a preview that was already found.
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
        // Before createView runs there is no panel, and the call does nothing.
        if (replyLayout == null) {
            return;
        }
        if (show) {
            // A message being answered takes the panel over a link preview. With neither, the
            // panel is left as it was.
            if (messageObject != null) {
                replyingMessageObject = messageObject;
                TLRPC.User user = getMessagesController().getUser(messageObject.messageOwner.from_id);
                // The sender's name is empty when the user is not cached in the controller.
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
            // Hiding always drops the reply. Closing while answering a message keeps the link
            // preview.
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
            // Every text change looks up links and mentions. A big change forces the link search.
            searchLinks(text, bigChange);
            searchMentions(text);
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
            // The attach button toggles the panel.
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
            // Rows are not selectable through the list; taps go through the cell delegates.
            return false;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The trade check comes first, so a trade message gets GuaranteedTradeCell whatever
            // its contentType. contentType 1 gets an action cell, and every other value gets a
            // message cell.
            return isTrade(messages.get(position)) ? VIEW_TYPE_TRADE : messages.get(position).contentType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_TRADE) {
                GuaranteedTradeCell tradeCell = new GuaranteedTradeCell(ChatActivity.this);
                tradeCell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.ListHolder(tradeCell);
            }
            if (viewType == 1) {
                ChatActionCell actionCell = new ChatActionCell(currentAccount, context);
                actionCell.setDelegate(new ActionCellDelegate());
                actionCell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.ListHolder(actionCell);
            }
            ChatMessageCell cell = new ChatMessageCell(context);
            // These are set once when the cell is created. They stay right because the adapter
            // belongs to this one chat.
            cell.isChat = currentChat != null;
            cell.currentChatId = currentChat != null ? currentChat.id : 0;
            cell.setDelegate(new MessageCellDelegate());
            // A voice message cell asks for its own conversion through the account's
            // VoiceToTextController.
            cell.voiceToTextListener = message -> VoiceToTextController.Companion.getInstance(currentAccount).startConversion(message, null);
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject message = messages.get(position);
            if (holder.itemView instanceof GuaranteedTradeCell) {
                ((GuaranteedTradeCell) holder.itemView).setMessageObject(message);
                return;
            }
            if (holder.itemView instanceof ChatActionCell) {
                ChatActionCell actionCell = (ChatActionCell) holder.itemView;
                actionCell.setChatId(currentChat != null ? currentChat.id : 0);
                actionCell.setMessageObject(message);
                return;
            }
            ChatMessageCell cell = (ChatMessageCell) holder.itemView;
            cell.setMessageObject(message);
            // Selection and highlight are applied again on every bind because holders are reused
            // for other messages.
            cell.setChecked(isSelected(message));
            // highlightMessageId starts at Integer.MAX_VALUE, so no row is highlighted until a
            // search or a reply tap sets it.
            cell.setHighlighted(message.getId() == highlightMessageId);
        }
    }

    // ------------------------------------------------------------------ the attach panel

    /** The panel below the input (ChatAttachLayout); a tapped entry comes back as attachItemClicked. */
    private ChatAttachLayout attachLayout;
    /** The gallery sheet the panel's gallery entry (3) opens. */
    private PhotoPickerPanel photoPicker;

    /**
     * Opens what the panel's entry (its id, ChatAttachLayout) picks from; each pick goes to this
     * chat through SendMessagesHelper; the red packet entry (4) opens the send screen; a transfer (5) opens
     * the transfer screen for the chat's user, whose transfer comes back as a message. Trade (14) and vote
     * (15) open screens this build does not hold yet.
     */
    private void onAttachItemClicked(int id) {
        switch (id) {
            case 0:
            // Entries 0 and 3 both open the PhotoPickerPanel sheet. The sheet is kept in
            // photoPicker so back can close it.
            case 3: {
                PhotoPickerPanel panel = photoPicker = new PhotoPickerPanel(this);
                panel.setDelegate(new PhotoPickerPanel.PickerDelegate() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onSendPhotos(ArrayList<SendMessagesHelper.ImageLocation> result, boolean groupMode, boolean original) {
                        // All picked items go in one call with the sheet's grouping and
                        // original-quality choices. The message being answered is passed as the
                        // reply.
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
                        // A single pick is sent as a one-item list, ungrouped and not as original.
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
                        // Only the path, the video flag and the video edit info are copied from
                        // the captured entry.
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
                // The popup is shown first and the camera started in it.
                camera.showCamera();
                break;
            }
            case 5: {
                // The transfer screen opens only in a user's chat; in a group, entry 5 does
                // nothing.
                if (currentUser != null) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", currentUser.id);
                    args.putString("userName", ContactsController.getUserName(currentUser));
                    ChatTransferActivity transfer = new ChatTransferActivity();
                    transfer.setArguments(args);
                    presentFragment(transfer);
                }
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
                    // A location picker that returns no info sends nothing.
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
                // The picked contact is sent as a contact message, answering the message being
                // answered.
                contacts.setDelegate((user, param, activity) -> getSendMessagesHelper().sendContact(user, dialog_id, replyingMessageObject, null, null));
                presentFragment(contacts);
                break;
            }
            case 10: {
                MusicListFragment music = new MusicListFragment();
                // The music list is opened on the own user's dialog.
                music.setDialogId(getUserConfig().getClientUserId());
                music.setSelectionDelegate(selected -> {
                    for (Object item : selected) {
                        // A String item is a file path on the device. A MessageObject item is an
                        // existing message, which is forwarded rather than uploaded.
                        if (item instanceof String) {
                            // A song of the device is picked by its path; it goes described as the music list read it.
                            TLRPC.Document described = null;
                            // The loop does not stop at a match, so the last entry with that path
                            // gives the description.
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
                // Entry 11 opens the shared media of the own user's dialog. Every selection it
                // reports is forwarded here.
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
                            // Each file is sent as its own document, typed by its name.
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
                // The panel keeps its place under the input bar, and the robots, loaded from the server, show in it.
                attachLayout.setVisibility(View.INVISIBLE);
                robotListView = new RobotListView(getParentActivity());
                robotListView.setSelectListener(user -> {
                    closeRobotList();
                    if (user != null && !TextUtils.isEmpty(user.username)) {
                        // A picked robot replaces the field's text with "@username " followed by a
                        // space. A robot without a username only closes the list.
                        chatActivityEnterView.setFieldText("@" + user.username + " ");
                    }
                });
                // LayoutHelper takes dp, so the pixel panel height is converted with px2dp.
                contentView.addView(robotListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, AndroidUtilities.px2dp((float) AndroidUtilities.getPanelHeight()), Gravity.BOTTOM));
                getMediaDataController().loadRobots();
                break;
            }
            case 4:
                openRedPacketSend();
                break;
            default:
                break;
        }
    }

    /** The robots (RobotListView) shown in the panel's place, from the panel's robot entry. */
    private RobotListView robotListView;

    /**
     * The reference is cleared last, so back and the attach button afterwards treat the list as
     * closed.
     */
    private void closeRobotList() {
        attachLayout.setVisibility(View.GONE);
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
            // The extension is lowercased before the lookup; for example "Song.MP3" gives "mp3".
            // An unknown extension falls back to application/octet-stream.
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
            document.mime_type = mime != null ? mime : "application/octet-stream";
        }
        // The size is taken from the file on disk when sending.
        document.size = (int) file.length();
        getSendMessagesHelper().sendDocument(document, null, path, dialog_id, replyingMessageObject, null, null, 0);
    }

    /**
     * The attach panel's red packet entry: the send screen for this chat, a user's (chat type 1) or
     * a group's (2, a channel 3) with its member count and members.
     */
    public void openRedPacketSend() {
        Bundle args = new Bundle();
        args.putBoolean("isChat", currentChat != null);
        // For example, a user's chat gives type 1 with count 2, a channel type 3, and any other
        // group type 2 with its participant count.
        args.putInt("chatType", currentChat == null ? 1 : org.welnovel.messenger.ChatObject.isChannel(currentChat) ? 3 : 2);
        args.putInt("id", currentChat != null ? currentChat.id : currentUser.id);
        args.putInt("count", currentChat != null ? currentChat.participants_count : 2);
        args.putBoolean("canPrivateChat", true);
        org.welnovel.ui.ptactivities.RedPacketSendActivity fragment = new org.welnovel.ui.ptactivities.RedPacketSendActivity();
        fragment.setArguments(args);
        if (currentChat != null) {
            fragment.setChatInfo(getMessagesController().getChatFull(currentChat.id));
            // the members an exclusive packet is sent to
            getMessagesController().loadFullChat(currentChat.id, classGuid, false);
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
            // The packet is checked on the server first. The callback is moved to the UI thread
            // before it touches any views. This kind carries a String packet id.
            getRedpacketController().checkRpm(classGuid, message.id, peer, new org.welnovel.ui.redpacket.jsondata.RedPacketCheckRequest(rpmId), args -> AndroidUtilities.runOnUIThread(() -> {
                // With no result or an unexpected one, the error string sent back is shown if
                // there is one, otherwise the generic InternalError text.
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
            // This kind carries a long packet id, 0 when its data is missing. The checks run as
            // for the other kind, with its own result and screens.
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
        // A null or empty list forwards nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        getSendMessagesHelper().forwardMessages(messages, dialog_id);
    }

    // ------------------------------------------------------------------ chat screen extras
    // The long-press selection (forward, copy, delete, report, voice to text), the anti-fraud
    // banner, the in-chat search, the mention list, the bot command menu and the tip window.

    private static final int copy = 10;
    /**
     * Action mode item ids. search_button and search_item belong to the main menu.
     */
    private static final int forward = 11;
    private static final int delete = 12;
    private static final int report = 13;
    /** A channel's admin sets the reward range of one of its posts (SetRewardActivity); a member rewards it (AwardActivity). */
    private static final int reward = 14;
    private static final int search_button = 40;
    private static final int search_item = 41;
    /** VoiceToTextController.updateActionMode shows these two for a voice message. */
    private static final int voice_to_text = 52;
    private static final int voice_collapse = 53;

    /** The picked messages by id (0: this dialog, 1: the merged one) and their albums and flags (1: has text, 2: can be deleted). */
    @SuppressWarnings("unchecked")
    public final HashMap<Integer, MessageObject>[] selectedMessageIds = new HashMap[]{new HashMap<>(), new HashMap<>()};
    /**
     * Albums are keyed by group id in the same two slots as the ids. selectedGroupCount counts
     * albums with at least one picked message, and selectedTotalCount counts picked messages
     * across both slots.
     */
    @SuppressWarnings("unchecked")
    public final HashMap<Long, ArrayList<MessageObject>>[] selectedMessageGroups = new HashMap[]{new HashMap<>(), new HashMap<>()};
    @SuppressWarnings("unchecked")
    public final HashMap<Integer, Integer>[] selectedMessageFlags = new HashMap[]{new HashMap<>(), new HashMap<>()};
    public int selectedGroupCount;
    public int selectedTotalCount;
    /** The messages being forwarded while the chat picker shows. */
    public final ArrayList<MessageObject> pendingSelection = new ArrayList<>();
    /** The message long-pressed last. */
    public MessageObject selectedMessage;
    /**
     * Shows selectedTotalCount in the action mode.
     */
    private TextView selectedCountView;

    /** The anti-fraud banner under the header, the alert it shows, and what keeps it folded (the search or the selection). */
    public FrameLayout flFraud;
    public FraudFloatView fraudFloatView;
    /**
     * Holds the object that folded the banner: the action mode menu (selection) or searchItem
     * (search). Each one clears it only while it is still its own.
     */
    public Object fraudLock;
    public ApiTypes.FraudAlert fraudAlert;
    /** The panels over the top of the list (the chat's tip window); the list starts below them. */
    public FrameLayout headerView;
    private DragWindowView tipWindow;
    /**
     * The tip notice with the highest id seen so far.
     */
    private MessageObject tipNotice;

    /** The search: its field, who the messages must be from, the panel that replaces the input. */
    ActionBarMenuItem searchItem;
    /**
     * True while the mention list offers senders for "search from" instead of names for the input.
     */
    boolean searchingForUser;
    TLRPC.User searchingUserMessages;
    boolean openSearchKeyboard = true;
    long mergeDialogId;
    int highlightMessageId = Integer.MAX_VALUE;
    /**
     * The id of the message a search jumped to that is not in the list yet; 0 means none.
     */
    private int scrollToMessageId;
    View avatarContainer;
    View back;
    View searchUserButton;
    private LinearLayout searchContainer;
    private ImageView searchUpButton;
    private ImageView searchDownButton;
    private TextView searchCountText;
    /** The people offered for an "@" (or for "search from"), in a list over the input. */
    MentionsAdapter messageFragments;
    LinearLayoutManager mentionLayoutManager;
    private RecyclerListView mentionListView;

    /** The bottom area: the input, what replaces it when the group is closed to the user, the bot menu row over it. */
    View inputPanel;
    View chatEnableLayout;
    FrameLayout bottomOverlay;
    View bottomOverlayShadow;
    ChatSettings chatSettings = new ChatSettings();
    private BotFloatMenuView botMenuView;

    /** The round clip a circle layout paints outside of (CircleClipLayout). */
    android.graphics.Path aspectPath = new android.graphics.Path();
    android.graphics.Paint aspectPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** What the chat settings say about sending here. */
    class ChatSettings {
        /** A group the user may not send to (banned, or members may not send). */
        boolean isChatDisabled() {
            // User chats, admins and creators are never closed to sending.
            if (currentChat == null || ChatObject.isAdmin(currentChat) || ChatObject.isCreator(currentChat)) {
                return false;
            }
            // Sending is closed by the user's own ban or by the group's default rights.
            return currentChat.banned_rights != null && currentChat.banned_rights.send_messages
                    || currentChat.default_banned_rights != null && currentChat.default_banned_rights.send_messages;
        }
    }

    private void onExtrasCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.chatSearchResultsAvailable);
        // The controller's callbacks redraw this screen's rows. A layout change rebinds every row,
        // while a cell or state change refreshes only the rows on screen.
        VoiceToTextController.Companion.getInstance(currentAccount).setListener(new ConvertListener() {
            @Override
            public void refreshCellLayout() {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void refreshCell() {
                updateVisibleRows();
            }

            @Override
            public void updateConvertState(boolean converting) {
                updateVisibleRows();
            }

            @Override
            public void showNetworkError() {
                AndroidUtilities.showToast(LocaleController.getString("NetworkDisable", R.string.NetworkDisable));
            }
        });
    }

    private void onExtrasDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.chatSearchResultsAvailable);
    }

    public SearchController getSearchController() {
        return SearchController.getInstance(currentAccount);
    }

    private void createExtrasViews(Context context, LinearLayout column) {
        avatarContainer = actionBar.getTitleLayout();
        ActionBarMenu menu = actionBar.createMenu();
        // The search field item starts hidden; a tap on search_button shows and opens it.
        searchItem = menu.addItem(search_item, R.drawable.icon_nav_search).setIsSearchField(true).setSearchListener(new SearchListener(this));
        searchItem.setVisibility(View.GONE);
        menu.addItem(search_button, R.drawable.icon_nav_search).setContentDescription(LocaleController.getString("Search", R.string.Search));

        ActionBarMenu actionMode = actionBar.createActionMode();
        selectedCountView = new TextView(context);
        selectedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        selectedCountView.setTextColor(Theme.getColor("actionBarActionModeDefaultIcon"));
        selectedCountView.setGravity(Gravity.CENTER_VERTICAL);
        // With weight 1, the count text takes the room the icons leave.
        actionMode.addView(selectedCountView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 65, 0, 0, 0));
        actionMode.addItem(voice_to_text, R.drawable.ic_voice_text).setContentDescription(LocaleController.getString("ChatVoiceToText", R.string.ChatVoiceToText));
        actionMode.addItem(voice_collapse, R.drawable.ic_voice_fold).setContentDescription(LocaleController.getString("Collapse", R.string.Collapse));
        actionMode.addItem(copy, R.drawable.icon_wallet_copycode).setContentDescription(LocaleController.getString("Copy", R.string.Copy));
        actionMode.addItem(forward, R.drawable.icon_sticker_more_transpond).setContentDescription(LocaleController.getString("Forward", R.string.Forward));
        actionMode.addItem(delete, R.drawable.icon_nav_delete).setContentDescription(LocaleController.getString("Delete", R.string.Delete));
        actionMode.addItem(report, R.drawable.icon_info_more_report).setContentDescription(LocaleController.getString("Report", R.string.Report));
        actionMode.addItem(reward, R.drawable.award_btn_normal).setContentDescription(LocaleController.getString("setReward", R.string.set_reward));

        headerView = new FrameLayout(context);
        // The header and the fraud banner frame both sit at the top of contentView, laid over the
        // list rather than in the column.
        contentView.addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        flFraud = new FrameLayout(context);
        fraudFloatView = new FraudFloatView(context);
        fraudFloatView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        flFraud.addView(fraudFloatView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        contentView.addView(flFraud, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        // The banner starts folded.
        fraudFloatView.animateCollapse(false, () -> kotlin.Unit.INSTANCE);
        fraudFloatView.setReportAction(true, () -> {
            ChatSelectionKt.sendSelectedIds(this);
            return kotlin.Unit.INSTANCE;
        });
        fraudFloatView.setOnCloseListener(alert -> {
            // Closing the banner stores the alert it returns and lays out the banner again.
            fraudAlert = alert;
            ChatSelectionKt.updateFraudView(this);
            return kotlin.Unit.INSTANCE;
        });
        aspectPaint.setColor(0xffe6ebee);

        mentionListView = new RecyclerListView(context);
        mentionLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mentionListView.setLayoutManager(mentionLayoutManager);
        mentionListView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // The adapter shows and hides the mention list itself through this callback.
        messageFragments = new MentionsAdapter(context, currentAccount, show -> mentionListView.setVisibility(show ? View.VISIBLE : View.GONE));
        messageFragments.setChatInfo(currentChat != null ? getMessagesController().getChatFull(currentChat.id) : null);
        mentionListView.setAdapter(messageFragments);
        mentionListView.setOnItemClickListener((view, position) -> onMentionClick(messageFragments.getItem(position)));
        mentionListView.setVisibility(View.GONE);
        int inputIndex = column.indexOfChild(chatActivityEnterView);
        // Inserted at the input's index, the 135dp mention list sits directly above the input.
        column.addView(mentionListView, inputIndex, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 135));

        bottomOverlay = new FrameLayout(context);
        bottomOverlayShadow = new View(context);
        bottomOverlayShadow.setBackgroundColor(Theme.getColor(Theme.key_divider));
        bottomOverlay.addView(bottomOverlayShadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));
        bottomOverlay.setVisibility(View.GONE);
        // After the mention list went in, the input moved to inputIndex + 1. Inserting here puts
        // the bot row between the mention list and the input.
        column.addView(bottomOverlay, inputIndex + 1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        inputPanel = chatActivityEnterView;
        TextView disabledText = new TextView(context);
        disabledText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        disabledText.setGravity(Gravity.CENTER);
        disabledText.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        disabledText.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        disabledText.setText(LocaleController.getString("ChatDisabledByAdmin", R.string.ChatDisabledByAdmin));
        chatEnableLayout = disabledText;
        // The closed-group notice takes the input's place at 48dp; updateBottomOverlay picks which
        // one shows.
        column.addView(chatEnableLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        searchContainer = new LinearLayout(context);
        searchContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchContainer.setGravity(Gravity.CENTER_VERTICAL);
        searchContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        back = searchButton(context, R.drawable.icon_arrow_down, "ScrollToNewest", R.string.ScrollToNewest, v -> scrollToLastMessage(true));
        searchContainer.addView(back, LayoutHelper.createLinear(48, 48));
        searchUserButton = searchButton(context, R.drawable.icon_info_search, "SearchFrom", R.string.SearchFrom, v -> {
            setSearchingForUser(true);
            searchItem.getSearchField().setHint(LocaleController.getString("SearchFrom", R.string.SearchFrom));
            // The sender search starts with "@" plus whatever is already typed in the search
            // field.
            messageFragments.searchUsernameOrHashtag("@" + searchItem.getSearchField().getText(), 0, messages, true);
        });
        searchContainer.addView(searchUserButton, LayoutHelper.createLinear(48, 48));
        searchCountText = new TextView(context);
        searchCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        searchCountText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        searchCountText.setGravity(Gravity.CENTER_VERTICAL);
        searchContainer.addView(searchCountText, LayoutHelper.createLinear(0, 48, 1.0f, 8, 0, 0, 0));
        searchUpButton = searchButton(context, R.drawable.icon_ariview_arrow_up, "SearchOlder", R.string.SearchOlder,
                v -> getSearchController().searchMessages(null, dialog_id, mergeDialogId, classGuid, 1, searchingUserMessages));
        searchContainer.addView(searchUpButton, LayoutHelper.createLinear(48, 48));
        searchDownButton = searchButton(context, R.drawable.icon_ariview_arrow_down, "SearchNewer", R.string.SearchNewer,
                v -> getSearchController().searchMessages(null, dialog_id, mergeDialogId, classGuid, 2, searchingUserMessages));
        searchContainer.addView(searchDownButton, LayoutHelper.createLinear(48, 48));
        column.addView(searchContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        // Sets the first bottom state, then asks for the fraud notice and the bot menu.
        updateBottomOverlay();
        loadExtrasData();
    }

    private ImageView searchButton(Context context, int icon, String key, int resId, View.OnClickListener listener) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(icon);
        button.setContentDescription(LocaleController.getString(key, resId));
        button.setBackground(Theme.createSelectorDrawable(false));
        button.setOnClickListener(listener);
        return button;
    }

    /** The chat's anti-fraud notice, and a bot's command menu. */
    private void loadExtrasData() {
        // A user's chat asks for the fraud notice with 0 and a group with 1; a secret chat asks
        // for neither. Only a user's full info can bring bot commands.
        if (currentUser != null && currentEncryptedChat == null) {
            getMessagesController().getFraudAlert(0, getMessagesController().getInputPeer(currentUser.id), this::onFraudAlertLoaded);
            getMessagesController().loadFullUser(currentUser, classGuid, true, new org.welnovel.ui.components.RequestCallback() {
                @Override
                public void onSuccess(Object... result) {
                    if (result.length > 0 && result[0] instanceof ApiTypes.UserFullInfo) {
                        TLRPC.UserFull full = ((ApiTypes.UserFullInfo) result[0]).user_full;
                        if (full != null && full.bot_info != null && full.bot_info.commands != null && !full.bot_info.commands.isEmpty()) {
                            showBotMenu(full.bot_info.commands);
                        }
                    }
                }
            });
        } else if (currentChat != null) {
            getMessagesController().getFraudAlert(1, getMessagesController().getInputPeer(-currentChat.id), this::onFraudAlertLoaded);
        }
    }

    private void onFraudAlertLoaded(Object... args) {
        ApiTypes.FraudAlert alert = (ApiTypes.FraudAlert) args[0];
        // An empty alert clears the banner. An alert for another chat is ignored.
        if (alert instanceof ApiTypes.FraudAlertEmpty || ChatSelectionKt.isAlertForChat(this, alert)) {
            fraudAlert = alert;
            ChatSelectionKt.updateFraudView(this);
        }
    }

    /** A bot's commands in a menu over the input; a tap sends the command. */
    private void showBotMenu(ArrayList<ApiTypes.BotCommand> commands) {
        // The menu is built once; later calls return early.
        if (botMenuView != null || getParentActivity() == null) {
            return;
        }
        botMenuView = new BotFloatMenuView(getParentActivity(), commands);
        botMenuView.setListener(new BotFloatMenuView.Listener() {
            @Override
            public void onItemClick(ApiTypes.BotCommand data) {
                if (!TextUtils.isEmpty(data.url)) {
                    // A command with a URL opens it in the browser, built with the dialog id.
                    // Otherwise the command text is sent as a plain message.
                    org.welnovel.messenger.browser.BrowserUtils.openUrl(getParentActivity(), org.welnovel.messenger.ChatActionUrlsKt.buildActionUrl(data, (int) dialog_id));
                } else {
                    getSendMessagesHelper().sendMessage(data.cmd, dialog_id, null, null, false, null, null, null);
                }
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }
        });
        bottomOverlay.addView(botMenuView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 6, 8, 6));
        updateBottomOverlay();
    }

    /** The newest tip notice of the chat in the tip window over the list. */
    void updateTipWindow() {
        if (tipNotice == null || headerView == null || getParentActivity() == null) {
            return;
        }
        if (tipWindow == null) {
            tipWindow = new DragWindowView(getParentActivity());
            // When the tip window's height changes, the list paddings are checked again so the
            // first rows stay below it.
            tipWindow.setListenerProperty(height -> ChatSelectionKt.checkListViewPaddings(this));
            headerView.addView(tipWindow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        // The window is created once and rebound with the newest notice on every call.
        tipWindow.bindMessageTip((ApiTypes.MessageTipNotice) tipNotice.messageOwner);
        ChatSelectionKt.checkListViewPaddings(this);
    }

    private void onExtrasItemClick(int id) {
        if (id == search_button) {
            openSearch();
        } else if (id == copy) {
            copySelected();
        } else if (id == forward) {
            forwardSelected();
        } else if (id == delete) {
            deleteSelected();
        } else if (id == report) {
            ChatSelectionKt.clearSelectionAndSend(this);
            hideSelectionMode();
        } else if (id == reward) {
            // The single message is read before hideSelectionMode clears the selection. With more
            // than one picked, nothing opens.
            MessageObject message = singleSelected();
            hideSelectionMode();
            if (message != null) {
                Bundle args = new Bundle();
                args.putInt("chatID", currentChat.id);
                args.putLong("accessHash", currentChat.access_hash);
                args.putInt("messageId", message.getId());
                // A member who is neither creator nor admin rewards the post; an admin or the
                // creator sets its range.
                if (!currentChat.creator && !currentChat.admin) {
                    presentFragment(new AwardActivity(args));
                    return;
                }
                SetRewardActivity fragment = new SetRewardActivity();
                fragment.setArguments(args);
                presentFragment(fragment);
            }
        } else if (id == voice_to_text || id == voice_collapse) {
            // As for the reward, the message is read before the selection is cleared.
            MessageObject message = singleSelected();
            VoiceToTextController controller = VoiceToTextController.Companion.getInstance(currentAccount);
            if (message != null) {
                if (id == voice_to_text) {
                    controller.startConversion(message, null);
                } else {
                    controller.collapse(message);
                }
            }
            hideSelectionMode();
        }
    }

    @SuppressWarnings("unchecked")
    private void didReceivedExtrasNotification(int id, Object... args) {
        if (id == NotificationCenter.chatSearchResultsAvailable) {
            if ((Integer) args[0] != classGuid) {
                return;
            }
            MessageObject found = (MessageObject) args[1];
            int index = (Integer) args[2];
            int count = (Integer) args[3];
            // Bit 1 is set while results remain past index and bit 2 while index is above 0. For
            // example, index 0 of 3 gives 1, index 1 of 3 gives 3, and index 2 of 3 gives 2.
            int mask = (index + 1 < count ? 1 : 0) | (index > 0 ? 2 : 0);
            updateSearchButtons(mask, index, count);
            if (found != null) {
                scrollToMessage(found);
            }
        }
    }

    // ---- selection

    boolean isSelected(MessageObject message) {
        return selectedMessageIds[0].containsKey(message.getId()) || selectedMessageIds[1].containsKey(message.getId());
    }

    private int selectedIndex(MessageObject message) {
        // Slot 1 is used only for messages of a non-zero merged dialog; every other message goes
        // to slot 0.
        return mergeDialogId != 0 && message.getDialogId() == mergeDialogId ? 1 : 0;
    }

    /** Adds a message (with its album) to the selection or takes it out; the bar shows the count. */
    private void toggleSelection(MessageObject message) {
        // An unsent message (id 0 or below) can be picked only if its send failed. A message with
        // a non-zero contentType can never be picked.
        if (message.getId() <= 0 && !message.isSendError() || message.contentType != 0) {
            return;
        }
        int index = selectedIndex(message);
        if (isSelected(message)) {
            unselectMessage(message);
        } else {
            // ChatSelectionKt refuses another message when the selection is already at its limit.
            if (ChatSelectionKt.checkSelectedOversize(this)) {
                return;
            }
            selectedMessageIds[index].put(message.getId(), message);
            // For example, an incoming text in a group gives 1, an own text 3 and an own photo 2.
            // In a user's chat every message can be deleted.
            selectedMessageFlags[index].put(message.getId(), (message.hasMessageText() && message.type == MessageObject.TYPE_TEXT ? 1 : 0) | (message.isOut() || currentChat == null ? 2 : 0));
            if (message.getGroupId() != 0) {
                ArrayList<MessageObject> group = selectedMessageGroups[index].get(message.getGroupId());
                if (group == null) {
                    selectedMessageGroups[index].put(message.getGroupId(), group = new ArrayList<>());
                    selectedGroupCount++;
                }
                group.add(message);
            }
            selectedTotalCount++;
        }
        updateSelectionMode();
    }

    void unselectMessage(MessageObject message) {
        int index = selectedIndex(message);
        // A message that is not selected changes nothing.
        if (selectedMessageIds[index].remove(message.getId()) == null) {
            return;
        }
        selectedMessageFlags[index].remove(message.getId());
        ArrayList<MessageObject> group = selectedMessageGroups[index].get(message.getGroupId());
        if (group != null) {
            group.remove(message);
            if (group.isEmpty()) {
                selectedMessageGroups[index].remove(message.getGroupId());
                selectedGroupCount--;
            }
        }
        selectedTotalCount--;
        if (selectedTotalCount == 0) {
            // Taking out the last message leaves selection mode.
            hideSelectionMode();
        } else {
            updateSelectionMode();
        }
    }

    private MessageObject singleSelected() {
        if (selectedTotalCount != 1) {
            return null;
        }
        // Reached only with exactly one picked message, so the first value found is it.
        for (HashMap<Integer, MessageObject> map : selectedMessageIds) {
            for (MessageObject message : map.values()) {
                return message;
            }
        }
        return null;
    }

    /**
     * An empty selection counts as all flagged; updateSelectionMode never gets here with 0.
     */
    private boolean allFlagged(int flag) {
        for (HashMap<Integer, Integer> map : selectedMessageFlags) {
            for (Integer flags : map.values()) {
                if ((flags & flag) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateSelectionMode() {
        if (selectedTotalCount == 0) {
            return;
        }
        ActionBarMenu actionMode = actionBar.createActionMode();
        selectedCountView.setText(String.valueOf(selectedTotalCount));
        actionMode.getItem(copy).setVisibility(allFlagged(1) ? View.VISIBLE : View.GONE);
        actionMode.getItem(delete).setVisibility(allFlagged(2) ? View.VISIBLE : View.GONE);
        MessageObject single = singleSelected();
        // Both voice items are hidden first. The controller and the check below show them again
        // only for a single voice message.
        actionMode.getItem(voice_to_text).setVisibility(View.GONE);
        actionMode.getItem(voice_collapse).setVisibility(View.GONE);
        // Reward shows only for one message in a broadcast group. Its label depends on whether the
        // user is the creator or an admin.
        actionMode.getItem(reward).setVisibility(single != null && currentChat != null && currentChat.broadcast ? View.VISIBLE : View.GONE);
        actionMode.getItem(reward).setContentDescription(currentChat != null && (currentChat.creator || currentChat.admin)
                ? LocaleController.getString("setReward", R.string.set_reward) : LocaleController.getString("reward", R.string.reward));
        if (single != null && single.isVoice()) {
            VoiceToTextController.Companion.getInstance(currentAccount).updateActionMode(actionBar, single, 1, 1);
            if (single.messageOwner.convert_state == 0 && single.isSpeechAvailable() && getMessagesController().voiceToTextEnabled) {
                actionMode.getItem(voice_to_text).setVisibility(View.VISIBLE);
            }
        }
        if (!actionBar.isActionModeShowed()) {
            actionBar.showActionMode();
            // The first selection shows the mode and folds the banner. hideSelectionMode compares
            // fraudLock with createActionMode() to tell whether the selection folded it.
            fraudLock = actionMode;
            ChatSelectionKt.updateFraudView(this);
        }
        updateVisibleRows();
    }

    void hideSelectionMode() {
        ChatSelectionKt.clearSelection(this);
        actionBar.hideActionMode();
        if (fraudLock == actionBar.createActionMode()) {
            fraudLock = null;
            ChatSelectionKt.updateFraudView(this);
        }
        updateVisibleRows();
    }

    /**
     * The result is in list order, oldest first, not in the order the messages were picked.
     */
    private ArrayList<MessageObject> selectedMessagesInOrder() {
        ArrayList<MessageObject> list = new ArrayList<>();
        for (int a = 0; a < messages.size(); a++) {
            if (isSelected(messages.get(a))) {
                list.add(messages.get(a));
            }
        }
        return list;
    }

    private void copySelected() {
        StringBuilder text = new StringBuilder();
        for (MessageObject message : selectedMessagesInOrder()) {
            // The texts are joined with a newline between messages.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(message.messageText);
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("label", text.toString()));
        AndroidUtilities.showToast(LocaleController.getString("TextCopied", R.string.TextCopied));
        hideSelectionMode();
    }

    /** Picks the chats to forward the selection to; one chat picked opens with the messages sent there. */
    private void forwardSelected() {
        // The messages are copied aside for the picker's callback. The callback copies them again
        // before hideSelectionMode runs.
        pendingSelection.clear();
        pendingSelection.addAll(selectedMessagesInOrder());
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate((fragment, dids, message, param) -> {
            ArrayList<MessageObject> toSend = new ArrayList<>(pendingSelection);
            hideSelectionMode();
            // With several chats or a typed comment, each chat gets the comment first and then the
            // messages, and the picker closes.
            if (dids.size() != 1 || message != null) {
                for (Long did : dids) {
                    if (message != null) {
                        getSendMessagesHelper().sendMessage(message.toString(), did, null, null, true, null, null, null);
                    }
                    getSendMessagesHelper().forwardMessages(toSend, did);
                }
                fragment.finishFragment();
                return;
            }
            long did = dids.get(0);
            // Picking this same chat forwards here without opening a new screen.
            if (did == dialog_id) {
                getSendMessagesHelper().forwardMessages(toSend, did);
                fragment.finishFragment();
                return;
            }
            Bundle chatArgs = new Bundle();
            // The picked id is split as in dialog_id: a positive low half is a user, a negative
            // one a group, and 0 means a secret chat in the high half.
            int lowerPart = (int) did;
            if (lowerPart > 0) {
                chatArgs.putInt("user_id", lowerPart);
            } else if (lowerPart < 0) {
                chatArgs.putInt("chat_id", -lowerPart);
            } else {
                chatArgs.putInt("enc_id", (int) (did >> 32));
            }
            ChatActivity chat = new ChatActivity(chatArgs);
            // The messages are forwarded only once the new chat screen has opened.
            if (presentFragment(chat, true)) {
                chat.setForwardMessages(true, null, toSend, null, false);
            }
        });
        presentFragment(picker);
    }

    private void deleteSelected() {
        ArrayList<MessageObject> list = selectedMessagesInOrder();
        if (getParentActivity() == null || list.isEmpty()) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.formatString("AreYouSureDeleteMessages", R.string.AreYouSureDeleteMessages, list.size()));
        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog, which) -> {
            // The list was taken when the dialog opened. The ids are gathered only on
            // confirmation, so cancelling deletes nothing.
            ArrayList<Integer> ids = new ArrayList<>();
            for (MessageObject message : list) {
                ids.add(message.getId());
            }
            hideSelectionMode();
            // A channel's id is passed only for channels; other chats pass 0.
            getMessagesController().deleteMessages(ids, null, currentEncryptedChat, currentChat != null && ChatObject.isChannel(currentChat) ? currentChat.id : 0, false);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    private class MessageCellDelegate implements ChatMessageCell.ChatMessageCellDelegate {
        @Override
        public void didLongPress(ChatMessageCell cell, float x, float y) {
            MessageObject message = cell.getMessageObject();
            if (message == null) {
                return;
            }
            selectedMessage = message;
            // A long press only adds a message; it never takes one out.
            if (!isSelected(message)) {
                toggleSelection(message);
            }
        }

        @Override
        public void didPressImage(ChatMessageCell cell, float x, float y) {
            // In selection mode an image tap toggles the message instead of opening the viewer.
            if (actionBar.isActionModeShowed()) {
                toggleSelection(cell.getMessageObject());
                return;
            }
            PhotoViewer.getInstance().setParentActivity(getParentActivity());
            // The viewer opens with this one message only.
            PhotoViewer.getInstance().openPhoto(new ArrayList<>(java.util.Collections.singletonList(cell.getMessageObject())), 0, dialog_id, mergeDialogId, new PhotoViewer.PhotoViewerListener());
        }

        @Override
        public void didPressOther(ChatMessageCell cell, float x, float y) {
            // Selection mode wins. Otherwise a transfer opens its detail, and any other message
            // goes to openRedPacket, which does nothing unless it carries red packet media.
            if (actionBar.isActionModeShowed() && cell.getMessageObject() != null) {
                toggleSelection(cell.getMessageObject());
            } else if (cell.getMessageObject() != null && isTransfer(cell.getMessageObject())) {
                openTransfer(cell.getMessageObject());
            } else if (cell.getMessageObject() != null) {
                openRedPacket(cell.getMessageObject());
            }
        }
    }

    // ---- wallet messages: a guaranteed trade (GuaranteedTradeCell) and a coin transfer

    private static final int VIEW_TYPE_TRADE = 1000;

    /** The payment data (JSON) a wallet message carries, or null for another message. */
    private static String paymentData(MessageObject message) {
        TLRPC.MessageMedia media = message.messageOwner.media;
        // Each level is checked for null, so a missing payment or data gives null and the message
        // counts as a plain one.
        if (media instanceof ApiTypes.PaymentStatus && ((ApiTypes.PaymentStatus) media).payment != null && ((ApiTypes.PaymentStatus) media).payment.data != null) {
            return ((ApiTypes.PaymentStatus) media).payment.data.data;
        }
        return null;
    }

    /** A guaranteed trade's message: its data is the trade (TradeInfo), with the two sides' coins. */
    static boolean isTrade(MessageObject message) {
        String data = paymentData(message);
        // A trade is recognised by the "from_symbol" key in its JSON text. Any other payment data
        // counts as a transfer.
        return data != null && data.contains("\"from_symbol\"");
    }

    static boolean isTransfer(MessageObject message) {
        return paymentData(message) != null && !isTrade(message);
    }

    /** A transfer's message opens the transfer (PcPayData) to receive it, send it back or remind. */
    private void openTransfer(MessageObject message) {
        Bundle args = new Bundle();
        args.putString("jsonData", paymentData(message));
        args.putInt("fromId", message.messageOwner.from_id);
        TransferDetailFragment transfer = new TransferDetailFragment();
        transfer.setArguments(args);
        presentFragment(transfer);
    }

    /** A tap on a wallet message's cell while messages are being picked. */
    public void toggleMessageSelection(GuaranteedTradeCell cell, boolean byTap) {
        if (cell.getMessageObject() != null) {
            toggleSelection(cell.getMessageObject());
        }
    }

    /** A wallet message's cell held down: the message is picked, as a held message cell's is. */
    public void showMessageMenu(GuaranteedTradeCell cell, float x, float y) {
        MessageObject message = cell.getMessageObject();
        if (message == null) {
            return;
        }
        selectedMessage = message;
        if (!isSelected(message)) {
            toggleSelection(message);
        }
    }

    private class ActionCellDelegate implements ChatActionCell.ChatActionCellDelegate {
        @Override
        public void didClickedImage(ChatActionCell cell) {
        }

        @Override
        public void didLongPressed(ChatActionCell cell, float x, float y) {
        }

        @Override
        public void needOpenUserProfile(int uid) {
            Bundle args = new Bundle();
            args.putInt("user_id", uid);
            presentFragment(new org.welnovel.ui.chat.UserProfileActivity(args));
        }

        @Override
        public void didPressedReplyMessage(ChatActionCell cell, int id) {
            // A reply to a message not in the list does nothing.
            MessageObject message = messagesDict.get(id);
            if (message != null) {
                scrollToMessage(message);
            }
        }

        @Override
        public void didPressedBotButton(MessageObject messageObject, TLRPC.KeyboardButton button) {
        }
    }

    // ---- search

    /** Shows the search field (a tap on the search button). */
    private void openSearch() {
        searchItem.setVisibility(View.VISIBLE);
        fraudLock = searchItem;
        ChatSelectionKt.updateFraudView(this);
        // The field opens empty. The bottom area switches to the search panel, and the arrows
        // start disabled.
        actionBar.openSearchField("");
        updateBottomOverlay();
        updateSearchButtons(0, 0, 0);
    }

    void setSearchingForUser(boolean value) {
        searchingForUser = value;
        messageFragments.setSearchingMentions(value);
        if (!value) {
            mentionListView.setVisibility(View.GONE);
        }
    }

    /** A member picked in the mention list: as the sender the search is for, or into the input. */
    private void onMentionClick(TLRPC.User user) {
        if (user == null) {
            return;
        }
        // In the sender search, the pick becomes the search field's caption. The query is emptied
        // and a search in direction 0 starts for messages from that user.
        if (searchingForUser && searchItem.isSearchFieldOpen()) {
            searchingUserMessages = user;
            setSearchingForUser(false);
            searchItem.setSearchFieldCaption(ContactsController.getUserName(user));
            searchItem.getSearchField().setText("");
            searchItem.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
            getSearchController().searchMessages("", dialog_id, mergeDialogId, classGuid, 0, user);
            return;
        }
        CharSequence text = chatActivityEnterView.getFieldText();
        // The typed "@name" is replaced in place. For example, "hi @jo" with start 3 and length 3
        // becomes "hi @john ". The end is clipped to the text length.
        int start = messageFragments.getResultStartPosition();
        if (text == null || start < 0 || TextUtils.isEmpty(user.username)) {
            return;
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        builder.replace(start, Math.min(text.length(), start + messageFragments.getResultLength()), "@" + user.username + " ");
        chatActivityEnterView.setFieldText(builder);
        mentionListView.setVisibility(View.GONE);
    }

    /** Offers the members for an "@name" being typed in a group. */
    private void searchMentions(CharSequence text) {
        // Mentions are offered only in groups, and not while the list is picking a sender.
        if (messageFragments == null || currentChat == null || searchingForUser) {
            return;
        }
        String value = text != null ? text.toString() : null;
        messageFragments.searchUsernameOrHashtag(value, value != null ? value.length() : 0, messages, false);
    }

    void setHighlightMessageId(int id) {
        highlightMessageId = id;
    }

    void updateVisibleRows() {
        if (chatListView == null) {
            return;
        }
        // Only the attached rows are updated, which is lighter than redrawing the whole adapter.
        for (int a = 0; a < chatListView.getChildCount(); a++) {
            View child = chatListView.getChildAt(a);
            if (child instanceof ChatMessageCell) {
                ChatMessageCell cell = (ChatMessageCell) child;
                MessageObject message = cell.getMessageObject();
                if (message != null) {
                    cell.setChecked(isSelected(message));
                    cell.setHighlighted(message.getId() == highlightMessageId);
                    // A message flagged for redraw is bound again once and the flag cleared.
                    if (message.needsRedraw) {
                        message.needsRedraw = false;
                        cell.setMessageObject(message);
                    }
                    cell.invalidate();
                }
            }
        }
    }

    void scrollToLastMessage(boolean animated) {
        if (chatListView != null && !messages.isEmpty()) {
            if (animated) {
                chatListView.smoothScrollToPosition(messages.size() - 1);
            } else {
                chatListView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /** Shows the search panel in place of the input while the search field is open, else the input (or the closed-group notice). */
    void updateBottomOverlay() {
        if (searchContainer == null) {
            return;
        }
        boolean searching = searchItem != null && searchItem.isSearchFieldOpen();
        boolean disabled = chatSettings.isChatDisabled();
        searchContainer.setVisibility(searching ? View.VISIBLE : View.GONE);
        // While searching, the input, the closed notice and the bot row are all hidden. Otherwise
        // a closed group shows its notice in place of the input.
        inputPanel.setVisibility(!searching && !disabled ? View.VISIBLE : View.GONE);
        chatEnableLayout.setVisibility(!searching && disabled ? View.VISIBLE : View.GONE);
        bottomOverlay.setVisibility(!searching && botMenuView != null ? View.VISIBLE : View.GONE);
        // Closing the search lets the banner unfold if the search was what folded it.
        if (!searching && fraudLock == searchItem) {
            fraudLock = null;
            ChatSelectionKt.updateFraudView(this);
        }
    }

    /** The header over the list (the tip window) comes back after the search. */
    void updatePinnedMessageView(boolean animated) {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            ChatSelectionKt.checkListViewPaddings(this);
        }
    }

    /** The search panel's arrows (mask 1: older, 2: newer) and "num of count" (count -1: searching). */
    void updateSearchButtons(int mask, int num, int count) {
        if (searchContainer == null) {
            return;
        }
        searchUpButton.setEnabled((mask & 1) != 0);
        searchDownButton.setEnabled((mask & 2) != 0);
        searchUpButton.setAlpha(searchUpButton.isEnabled() ? 1f : 0.5f);
        searchDownButton.setAlpha(searchDownButton.isEnabled() ? 1f : 0.5f);
        // count below 0 means a search is running, so the text is blank.
        if (count < 0) {
            searchCountText.setText("");
        } else if (count == 0) {
            searchCountText.setText(LocaleController.getString("NoResult", R.string.NoResult));
        } else {
            // num is zero-based and shown as num + 1. For example, num 0 of 5 shows as the first
            // of 5.
            searchCountText.setText(LocaleController.formatString("Of", R.string.Of, num + 1, count));
        }
    }

    /** Highlights a found message and scrolls to it, loading the history down to it first when it is not shown yet. */
    private void scrollToMessage(MessageObject message) {
        highlightMessageId = message.getId();
        scrollToMessageId = message.getId();
        if (!scrollToFoundMessage()) {
            // The history is loaded toward the message. When that page arrives, messagesDidLoad
            // calls scrollToFoundMessage again.
            getMessagesController().loadMessages(dialog_id, LOAD_COUNT, message.getId() + 1, false, classGuid);
        }
    }

    /** Scrolls to the message a search landed on when it is in the list; true when it did. */
    private boolean scrollToFoundMessage() {
        // 0 means no target is pending.
        if (scrollToMessageId == 0 || chatLayoutManager == null) {
            return false;
        }
        for (int a = 0; a < messages.size(); a++) {
            if (messages.get(a).getId() == scrollToMessageId) {
                scrollToMessageId = 0;
                // The target is placed 40dp below the top, and scrollToMessageId is cleared so
                // later loads do not jump again.
                chatLayoutManager.scrollToPositionWithOffset(a, AndroidUtilities.dp(40));
                updateVisibleRows();
                // Rebinding the row makes its new highlight show.
                if (chatAdapter != null) {
                    chatAdapter.notifyItemChanged(a);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes one thing at a time: the red packet popup, the envelope, the selection, the
        // search, the emoji panel, the photo sheet, the robot list, then the attach panel. Each
        // returns false so the screen stays open.
        if (org.welnovel.ui.redpacket.RedPacketPopup.getInstance().isShowing()) {
            org.welnovel.ui.redpacket.RedPacketPopup.getInstance().dismiss(false);
            return false;
        }
        if (org.welnovel.ui.redpacket.RedPacketOpenDialog.getInstance().isShowing()) {
            org.welnovel.ui.redpacket.RedPacketOpenDialog.getInstance().dismiss(false);
            return false;
        }
        if (actionBar != null && actionBar.isActionModeShowed()) {
            hideSelectionMode();
            return false;
        }
        if (searchItem != null && searchItem.isSearchFieldOpen()) {
            actionBar.closeSearchField();
            return false;
        }
        if (chatActivityEnterView != null && chatActivityEnterView.getEmojiView() != null && chatActivityEnterView.getEmojiView().getVisibility() == View.VISIBLE) {
            chatActivityEnterView.showEmojiView(false);
            return false;
        }
        if (photoPicker != null && photoPicker.isVisible()) {
            photoPicker.dismissSheet();
            return false;
        }
        if (robotListView != null) {
            closeRobotList();
            return false;
        }
        if (attachLayout != null && attachLayout.getVisibility() == View.VISIBLE) {
            attachLayout.setVisibility(View.GONE);
            return false;
        }
        return super.onBackPressed();
    }
}
