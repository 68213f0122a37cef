/*
 * Shows one chat's invite link, read from that chat's cached full info, and copies it to the
 * clipboard when tapped. onFragmentCreate registers for chatInfoDidLoad before it asks the
 * messages controller to load the full chat, so the load's notification cannot arrive unobserved.
 * Each such notification runs showLink, which reads the cache again. Until the full info holds an
 * exported invite, the text shows a loading string and taps do nothing. The observer is removed
 * when the fragment is destroyed.
 */
package org.welnovel.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A group's invite link (from its full info, loaded on open); a tap copies it.
 */
public class InviteLinkFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The chat whose link is shown; it is fixed for the fragment's life.
     */
    private final int chatId;
    private TextView linkView;

    public InviteLinkFragment(int chatId) {
        this.chatId = chatId;
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        // The load is made under classGuid, so it belongs to this screen.
        getMessagesController().loadFullChat(chatId, classGuid, true);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("InviteToGroupByLink", R.string.InviteToGroupByLink));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        linkView = new TextView(context);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linkView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        linkView.setGravity(Gravity.CENTER);
        linkView.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        linkView.setOnClickListener(v -> copyLink());
        frameLayout.addView(linkView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        fragmentView = frameLayout;
        // Shows whatever is cached right away: if the full info was loaded earlier, the link
        // appears without waiting for a notification.
        showLink();
        return fragmentView;
    }

    /**
     * Returns null when the full info is not cached or has no exported invite; showLink and
     * copyLink both branch on that null.
     */
    private String link() {
        TLRPC.ChatFull full = getMessagesController().getChatFull(chatId);
        return full != null && full.exported_invite != null ? full.exported_invite.link : null;
    }

    private void showLink() {
        // linkView is null before createView, so a notification that arrives earlier is ignored;
        // createView's own showLink call then picks up the cached value.
        if (linkView != null) {
            String link = link();
            linkView.setText(link != null ? link : LocaleController.getString("Loading", R.string.Loading));
        }
    }

    private void copyLink() {
        String link = link();
        // While the link is not loaded, a tap copies nothing and shows no toast.
        if (link != null) {
            AndroidUtilities.addToClipboard(link);
            AndroidUtilities.showToast(LocaleController.getString("LinkCopied", R.string.LinkCopied));
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The notification is handled whichever chat was loaded; showLink rereads only chatId's
        // info, so another chat's load just writes the same text again.
        if (id == NotificationCenter.chatInfoDidLoad) {
            showLink();
        }
    }
}
