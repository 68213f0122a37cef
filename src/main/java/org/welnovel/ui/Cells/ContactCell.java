/*
 * Shows one phone-book entry as a fixed 64dp row. bind copies the name and first raw phone from a
 * ContactItem and keeps the item for getContactItem. It also uses item.user and the invited flag
 * to choose the box's visibility and the button's label, colour and enabled state. The button's
 * action comes separately through setInviteClickListener, and the box's state through setChecked,
 * so data and handlers are bound by separate calls. The layout is fixed left-to-right whatever the
 * locale.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A phone-book contact in the invite list: a check box (for contacts without an account), the
 * name and phone number, and a button that invites the contact or adds its user.
 */
public class ContactCell extends FrameLayout {

    private final CheckBox checkBox;
    private final TextView nameView;
    private final TextView phoneView;
    private final TextView inviteButton;
    /**
     * Last item given to bind; null until bind first runs.
     */
    private ContactsController.ContactItem contactItem;

    public ContactCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        // A 22dp box, 16dp from the left edge.
        checkBox = new CheckBox(context, R.drawable.round_check2);
        addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Name and phone start at 52dp, past the box, and keep 96dp on the right free for the
        // invite button.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 52, 10, 96, 0));

        phoneView = new TextView(context);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        phoneView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        phoneView.setSingleLine(true);
        addView(phoneView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 52, 34, 96, 0));

        inviteButton = new TextView(context);
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        inviteButton.setGravity(Gravity.CENTER);
        inviteButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        addView(inviteButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 30, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Shows the contact. One with an account shows no check box; its button adds the user, or
     * shows it was added once it is a contact or was invited.
     */
    public void bind(ContactsController.ContactItem item, boolean invited) {
        contactItem = item;
        nameView.setText(item.getName());
        // Only the first raw phone is shown; an empty list gives an empty line rather than an
        // index error.
        phoneView.setText(item.rawPhones.isEmpty() ? "" : item.rawPhones.get(0));
        checkBox.setVisibility(item.user == null ? VISIBLE : GONE);
        // With no user, done is false and the label is InviteFriends. A user who is already a
        // contact, or any user when invited is true, gives done true and Added. Any other user
        // gives Add.
        boolean done = item.user != null && (item.user.contact || invited);
        if (item.user == null) {
            inviteButton.setText(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        } else {
            inviteButton.setText(done ? LocaleController.getString("Added", R.string.Added) : LocaleController.getString("Add", R.string.Add));
        }
        // When done, the button is disabled and grey; otherwise it is enabled and blue.
        inviteButton.setEnabled(!done);
        inviteButton.setTextColor(Theme.getColor(done ? "windowBackgroundWhiteGrayText" : "windowBackgroundWhiteBlueText"));
    }

    public ContactsController.ContactItem getContactItem() {
        return contactItem;
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    /** The invite button's action; null leaves the button without one. */
    public void setInviteClickListener(View.OnClickListener listener) {
        inviteButton.setOnClickListener(listener);
        // setOnClickListener makes a view clickable, so clickable is set back to false when null
        // is passed.
        inviteButton.setClickable(listener != null);
    }
}
