/*
 * Registers for chatDidCreated and chatDidFailCreate when the screen is created and removes both
 * when it is destroyed. createView builds a back button, a Next text item and a column holding the
 * intro text and two fields that share one styling helper. A tap on Next runs createChannel, whose
 * creating flag stops repeated taps while a request is out. The flag also makes the screen ignore
 * creation notices it did not ask for. A failure notice clears the flag so the user can try again
 * with the texts still in the fields.
 */
package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The "new channel" page: tells what a channel is and takes its name and about. Next creates it on
 * the server as a channel (MessagesController.createChat, type 2), then the member picker invites
 * users to it (GroupCreateActivity, chatType 2), which opens the channel.
 */
public class ChannelIntroFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The id of the Next text item. The back button reports -1.
     */
    private static final int NEXT = 1;

    private EditTextBoldCursor nameField;
    private EditTextBoldCursor aboutField;
    /**
     * This is true from the createChat call until a failure notice arrives. While it is set,
     * further Next taps are ignored and a chatDidCreated notice opens the invite step.
     */
    private boolean creating;

    @Override
    public boolean onFragmentCreate() {
        // Each observer added here has a matching removeObserver in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidFailCreate);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidFailCreate);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("NewChannel", R.string.NewChannel));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; it leaves without creating anything.
                if (id == -1) {
                    finishFragment();
                } else if (id == NEXT) {
                    createChannel();
                }
            }
        });
        // NEXT is the id that onItemClick above compares against.
        actionBar.createMenu().addTextItem(NEXT, LocaleController.getString("Next", R.string.Next));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setGravity(Gravity.CENTER);
        textView.setText(LocaleController.getString("ChannelIntroText", R.string.ChannelIntroText));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 32, 24, 32, 16));
        nameField = field(context, LocaleController.getString("EnterChannelName", R.string.EnterChannelName));
        // The name and about fields get the same margins, 20dp at the sides and 8dp above and
        // below.
        linearLayout.addView(nameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 20, 8, 20, 8));
        aboutField = field(context, LocaleController.getString("DescriptionOptionalPlaceholder", R.string.DescriptionOptionalPlaceholder));
        linearLayout.addView(aboutField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 20, 8, 20, 8));
        fragmentView = linearLayout;
        return fragmentView;
    }

    /**
     * Both fields come from this one helper, so they differ only in their hint.
     */
    private static EditTextBoldCursor field(Context context, String hint) {
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setHint(hint);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        field.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
        field.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        field.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        // This keeps 6dp between the typed text and the bottom edge of the theme's edit-text
        // background.
        field.setPadding(0, 0, 0, AndroidUtilities.dp(6));
        return field;
    }

    /** An empty name is refused with a shake; otherwise the channel is made with the name and about. */
    private void createChannel() {
        if (creating) {
            return;
        }
        // The name is trimmed, so a name made only of spaces counts as empty and is refused.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            AndroidUtilities.shakeView(nameField, 2, 0);
            return;
        }
        // The flag is set before the request, so a second tap during the request returns early at
        // the check above.
        creating = true;
        // The about text is trimmed like the name and may be empty. This screen is passed in as
        // the caller; the remaining arguments are empty lists, nulls or 0.
        getMessagesController().createChat(name, new ArrayList<>(), new ArrayList<>(), aboutField.getText().toString().trim(), 2, this, null, null, 0);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatDidFailCreate) {
            // Clearing the flag lets Next work again. The fields are never cleared, so the user
            // can fix the name and retry.
            creating = false;
        } else if (id == NotificationCenter.chatDidCreated && creating) {
            // the new channel's invite step, which opens the channel when done
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", 2);
            // The notice's first argument is taken as the new chat's id and handed to the member
            // picker.
            bundle.putInt("chatId", (Integer) args[0]);
            presentFragment(new GroupCreateActivity(bundle), true);
        }
    }
}
