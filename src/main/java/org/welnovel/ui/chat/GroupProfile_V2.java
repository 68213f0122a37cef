/*
 * Takes the chat id from its arguments, shows any cached full info and asks the controller to load
 * the full chat again. The answer and later changes arrive through NotificationCenter. They update
 * the member count and the title, or close the screen, and the observers are removed in
 * onFragmentDestroy. createView stacks the rows and the tabbed media pager in a vertical layout,
 * then lays the selection bar over its bottom inside a FrameLayout. The pager's current item
 * decides which page the bar's buttons and the back key act on. Each page is handed this fragment
 * itself.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.ScrollablePage;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.ptactivities.GroupQrCodeFragment;

/**
 * A group's or channel's profile (argument "chat_id"): its name, its members (a tap lists them),
 * for its creator or an admin the entry to its management (GroupManageFragment), for the other
 * members their own settings in it (GroupInfoEditActivity), its QR code, a row that opens its
 * chat, and under them its shared media, a tab for each kind (ScrollablePage; a long press on a photo, video, file,
 * music or link opens the message's MediaActionSheet, which asks this profile whether it may delete
 * and opens the chat at the message; its Select shows the bar that opens, shares, deletes or forwards the selection). Its full info is loaded on open and handed to the screens it opens.
 */
public class GroupProfile_V2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private int chatId;
    /**
     * Null until the controller has a cached copy or chatInfoDidLoad brings one.
     */
    private TLRPC.ChatFull chatFull;
    private TextSettingsCell countCell;
    /**
     * One page per media kind, in the same order as the tab titles; a page's index equals its
     * pager position.
     */
    private final ArrayList<ScrollablePage> mediaPages = new ArrayList<>();
    private ViewPager pager;
    private ScrollablePage.BottomMenuView bottomMenu;

    public GroupProfile_V2(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Missing arguments or an id of 0 make the fragment refuse to open.
        chatId = arguments != null ? arguments.getInt("chat_id", 0) : 0;
        // The super call is checked before the observers are added, so a refused fragment leaves
        // none registered.
        if (chatId == 0 || !super.onFragmentCreate()) {
            return false;
        }
        // May be null; the member count then falls back to the chat's own participants_count.
        chatFull = getMessagesController().getChatFull(chatId);
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.chatRemoved);
        // The loaded info comes back as a chatInfoDidLoad notification.
        getMessagesController().loadFullChat(chatId, classGuid, true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatRemoved);
        // The pages are built in createView and torn down here, together with the observers.
        for (ScrollablePage page : mediaPages) {
            page.onDestroy();
        }
        super.onFragmentDestroy();
    }

    /**
     * Read from the controller on each call, so a renamed or updated chat is picked up.
     */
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
        // Kept so updateCount can later put the member count beside its title.
        countCell = addRow(layout, LocaleController.getString("memberManage", R.string.memberManage), v -> openMembers());
        // A manageable group gets the management row. Otherwise a member gets the info-edit row,
        // and anyone else gets neither.
        if (ChatObject.isManageableGroup(chat)) {
            addRow(layout, LocaleController.getString("GroupManage", R.string.GroupManage), v -> openManage());
        } else if (ChatObject.isChatMember(chat)) {
            addRow(layout, LocaleController.getString("editGroupInfo", R.string.editGroupInfo), v -> openInfoEdit());
        }
        addRow(layout, LocaleController.getString("groupQRCode", R.string.groupQRCode), v -> openQrCode());
        // A null message opens the chat without a target message.
        addRow(layout, LocaleController.getString("GroupChats", R.string.GroupChats), v -> openChatForMessage(null));
        addMediaTabs(context, layout);
        updateCount();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Added after the layout, so the bar draws over the bottom of the rows and pages.
        initBottomMenu(context, frameLayout);
        fragmentView = frameLayout;
        return frameLayout;
    }

    /** The selection's bar, as a user's profile has it: the count, then open, share, delete and forward on the shown page. */
    private void initBottomMenu(Context context, FrameLayout frameLayout) {
        bottomMenu = new ScrollablePage.BottomMenuView(context);
        bottomMenu.getLeftView().setVisibility(View.VISIBLE);
        // Row positions 0 to 3 map to open, share, delete and forward, and any other position does
        // nothing. The page is looked up at tap time from the pager's current item.
        bottomMenu.setOnItemClickListener((parent, view, position, id) -> {
            ScrollablePage sp = mediaPages.get(pager.getCurrentItem());
            switch (position) {
                case 0:
                    sp.onOpenClick();
                    break;
                case 1:
                    sp.onShareClick();
                    break;
                case 2:
                    sp.onDeleteClick(null);
                    break;
                case 3:
                    sp.onForwardClick();
                    break;
            }
        });
        bottomMenu.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        frameLayout.addView(bottomMenu, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        // Stays hidden until a page has a selection to act on.
        bottomMenu.setVisible(false);
    }

    public void setHeaderAnimating(boolean animating) {
        // Only passes the flag on to the bar's expand.
        bottomMenu.expand(animating);
    }

    public void updateHeaderAnimation(boolean animated) {
        // Only passes the flag on to the bar's collapse.
        bottomMenu.collapse(animated);
    }

    public void setUnreadCount(int count) {
        // The count shown on the selection bar.
        bottomMenu.setCount(count);
    }

    /** Back ends a selection on the shown page first. */
    @Override
    public boolean onBackPressed() {
        // A page that handles back, for example by ending its selection, keeps the fragment open.
        // pager is null before createView, and back then goes straight to the superclass.
        if (pager != null && mediaPages.get(pager.getCurrentItem()).onBackPressed()) {
            return false;
        }
        return super.onBackPressed();
    }

    private TextSettingsCell addRow(LinearLayout layout, String title, View.OnClickListener listener) {
        // Rows are built on the parent activity rather than on the context createView received.
        TextSettingsCell cell = new TextSettingsCell(context());
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setText(title, true);
        cell.setOnClickListener(listener);
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return cell;
    }

    /** The shared media of the group's chat (dialog -chatId) under the rows (layout_groupinfo_bottom): a page per kind. */
    private void addMediaTabs(Context context, LinearLayout layout) {
        Bundle args = new Bundle();
        // A group's chat is its dialog with the negated id, so chat 42 loads the media of dialog
        // -42.
        args.putLong("dialog_id", -chatId);
        args.putInt("classGuid", classGuid);
        // Parallel to titles: types[i] is the page under tab titles[i], six of each.
        int[] types = {MediaDataController2.TYPE_VIDEO, MediaDataController2.TYPE_PHOTO, MediaDataController2.TYPE_FILE,
                MediaDataController2.TYPE_MUSIC, MediaDataController2.TYPE_AUDIO, MediaDataController2.TYPE_LINK};
        String[] titles = {LocaleController.getString("MediaVideo", R.string.MediaVideo), LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
                LocaleController.getString("MediaDocument", R.string.MediaDocument), LocaleController.getString("MediaMusic", R.string.MediaMusic),
                LocaleController.getString("MediaAudio", R.string.MediaAudio), LocaleController.getString("MediaLink", R.string.MediaLink)};
        // Cleared so that a second createView doesn't keep the old pages next to the new ones.
        mediaPages.clear();
        for (int type : types) {
            // All pages share the same args bundle and differ only in their media type.
            mediaPages.add(new ScrollablePage(context, args, type, this));
        }
        View bottom = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, layout, false);
        bottom.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        pager = bottom.findViewById(R.id.group_viewpager);
        TabLayout tabs = bottom.findViewById(R.id.group_tablayout);
        // The pages live in mediaPages, so instantiateItem only attaches one and destroyItem only
        // detaches it; each page view is its own key object.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mediaPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mediaPages.get(position));
                return mediaPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0 to match the first page, which is shown by hand below.
            private int shown;

            @Override
            public void onPageSelected(int position) {
                // The old page saves its scroll position and is hidden before the new one is
                // shown.
                mediaPages.get(shown).saveScrollPosition();
                mediaPages.get(shown).onHide();
                shown = position;
                mediaPages.get(position).onShow();
            }
        });
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
        tabs.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("key_group_tab_textSelected"));
        // The tabs take their labels from getPageTitle and follow the pager's current item.
        tabs.setupWithViewPager(pager);
        layout.addView(bottom, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // onPageSelected doesn't fire for the initial page, so page 0 is shown here.
        mediaPages.get(0).onShow();
    }

    private Context context() {
        return getParentActivity();
    }

    private void updateCount() {
        TLRPC.Chat chat = getChat();
        if (countCell != null && chat != null) {
            // The full info's count is used when it has loaded, else the chat's own count, shown
            // as text.
            countCell.setTextAndValue(LocaleController.getString("memberManage", R.string.memberManage),
                    String.valueOf(chatFull != null ? chatFull.participants_count : chat.participants_count), true);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            // Full info for other chats is ignored.
            TLRPC.ChatFull full = (TLRPC.ChatFull) args[0];
            if (full.id == chatId) {
                chatFull = full;
                updateCount();
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            TLRPC.Chat chat = getChat();
            if (chat != null && actionBar != null) {
                actionBar.setTitle(chat.title);
            }
            // Covers the title and the count, since either can change with a general interface
            // update.
            updateCount();
        } else if (id == NotificationCenter.chatRemoved && (Long) args[0] == -chatId) {
            // the group was disbanded (GroupManageFragment): its profile closes
            finishFragment();
        }
    }

    /** The members: browse them, add, remove or set their rights (ChatMembersFragment). */
    private void openMembers() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChatMembersFragment fragment = new ChatMembersFragment(args);
        // Each opened screen gets the full info as it stands now, which may still be null.
        fragment.setChatInfo(chatFull);
        presentFragment(fragment);
    }

    private void openManage() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        GroupManageFragment fragment = new GroupManageFragment(args);
        fragment.setChatInfo(chatFull);
        presentFragment(fragment);
    }

    private void openInfoEdit() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        // Built with the no-argument constructor; the full info is passed in before the arguments
        // are set.
        GroupInfoEditActivity fragment = new GroupInfoEditActivity();
        fragment.updateChatFull(chatFull);
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /** The group's QR code (type 1): its style, save, share. */
    private void openQrCode() {
        TLRPC.Chat chat = getChat();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("chat_id", chatId);
        // The QR screen gets the title as its name, or an empty name when the chat is unknown.
        args.putString("name", chat != null ? chat.title : "");
        GroupQrCodeFragment fragment = new GroupQrCodeFragment();
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /** The creator, or an admin with the right to delete messages, may delete the shared media. */
    public boolean canDeleteMessages() {
        TLRPC.Chat chat = getChat();
        // An unknown chat and the creator both get true.
        if (chat == null || chat.creator) {
            return true;
        }
        // Otherwise only admin rights that include delete_messages allow deletion.
        return chat.admin_rights != null && chat.admin_rights.delete_messages;
    }

    /** Opens the chat, at the given message when there is one. */
    public void openChatForMessage(MessageObject message) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        if (message != null) {
            // The message id is added only for a target message; without one the chat opens
            // normally.
            args.putInt("message_id", message.getId());
        }
        presentFragment(new ChatActivity(args), false);
    }
}
