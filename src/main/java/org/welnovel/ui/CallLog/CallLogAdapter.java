/*
 * Shows call records as rows that combine a ContactUserCell with a direction icon, name, call
 * count, time and detail button. While endReached is false, one extra InviteCell row follows the
 * calls. getItemCount and getItemViewType agree: the first calls.size() positions are type 0, and
 * position calls.size() is type 1 when the list is non-empty and not at its end. Tapping a contact
 * or direction icon reports the user and starts an audio call, the detail button opens the
 * profile, and a long press passes the record on. Listeners find their record through view tags
 * set during binding.
 */
package org.welnovel.ui.CallLog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.Cells.ContactUserCell;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.messenger.voip.VoIPService;

public class CallLogAdapter extends RecyclerListView.SelectionAdapter implements
        NotificationCenter.NotificationCenterDelegate {
    private Context context;
    private BaseFragment baseFragment;
    private static String TAG = "CallLogListAdapter";

    private ArrayList<CallRecord> calls = new ArrayList<>();
    private boolean endReached;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Fixed 123 dp offset added to the name's width to place the call count after the name.
     */
    private static final int countMargin = AndroidUtilities.dp(123f);
    private ImageSpan outgoingSpan;
    private ImageSpan missedSpan;
    private ImageSpan incomingSpan;
    private Drawable outgoingIcon;
    private Drawable incomingIcon;
    private Drawable missedIcon;
    /**
     * Last user whose call was started from a row.
     */
    private TLRPC.User selectedUser;
    /**
     * Shared by every direction icon and contact cell; it reads the record from the clicked view's
     * tag, which onBindViewHolder sets on both, and notifies the click listener before the call
     * starts.
     */
    private View.OnClickListener onIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallRecord call = (CallRecord) v.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onCallClick(call.user);
            }
            selectedUser = call.user;
            // A call back from the log is a voice call.
            VoIPHelper.startCall(baseFragment.getCurrentAccount(), call.user,
                    baseFragment.getParentActivity(), null, VoIPService.CALL_TYPE_AUDIO);
        }
    };

    /**
     * Caches the fragment's context, which later resource lookups and view creation use.
     */
    public CallLogAdapter(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
        context = baseFragment.getContext();
        initIcons();
    }

    private void initIcons() {
        // mutate gives each icon its own drawable state, so the colour filter does not spread to
        // other users of the same resource.
        outgoingIcon = baseFragment.getContext().getResources().getDrawable(R.drawable.ic_call_made_green_18dp).mutate();
        outgoingIcon.setBounds(0, 0, outgoingIcon.getIntrinsicWidth(), outgoingIcon.getIntrinsicHeight());
        outgoingIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("calls_callReceivedGreenIcon"), PorterDuff.Mode.MULTIPLY));
        outgoingSpan = new ImageSpan(outgoingIcon, ImageSpan.ALIGN_BOTTOM);

        incomingIcon = baseFragment.getContext().getResources().getDrawable(R.drawable.ic_call_received_green_18dp).mutate();
        incomingIcon.setBounds(0, 0, incomingIcon.getIntrinsicWidth(), incomingIcon.getIntrinsicHeight());
        incomingIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("calls_callReceivedGreenIcon"), PorterDuff.Mode.MULTIPLY));
        incomingSpan = new ImageSpan(incomingIcon, ImageSpan.ALIGN_BOTTOM);

        // Missed calls reuse the received-call image and differ only by their theme colour.
        missedIcon = baseFragment.getContext().getResources().getDrawable(R.drawable.ic_call_received_green_18dp).mutate();
        missedIcon.setBounds(0, 0, missedIcon.getIntrinsicWidth(), missedIcon.getIntrinsicHeight());
        missedIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("calls_callReceivedRedIcon"), PorterDuff.Mode.MULTIPLY));
        missedSpan = new ImageSpan(missedIcon, ImageSpan.ALIGN_BOTTOM);
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // The extra row at position calls.size() is not selectable; every call row is.
        return holder.getAdapterPosition() != calls.size();
    }

    public void setCalls(ArrayList<CallRecord> calls) {
        // Replaces the list reference without notifying, so the caller must refresh the adapter.
        this.calls = calls;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        int count = calls.size();
        // The extra row is added only while more calls may follow and at least one is shown: 20
        // calls with endReached false give 21, but 0 calls give 0.
        if (count != 0 && !endReached) {
            count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 0) {
            // The row's view references were stored as the item view's tag in onCreateViewHolder.
            CallLogViewHolder cell = (CallLogViewHolder) holder.itemView.getTag();

            cell.cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The bound position may no longer exist if the list was replaced, so such a
                    // long press is ignored and not consumed.
                    if (position < 0 || position >= calls.size()) {
                        return false;
                    }
                    if (onItemLongClickListener != null) {
                        CallRecord call = calls.get(position);
                        onItemLongClickListener.onCallLongClick(call);
                    }
                    return true;
                }
            });
            cell.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The record comes from the tag set on the detail button further down in this
                    // bind.
                    CallRecord call = (CallRecord) v.getTag();
                    Bundle args = new Bundle();
                    args.putInt("user_id", (call.user.id));
                    ProfileNavigator.openProfileInLayout(baseFragment.getParentLayout(),args);
                }
            });

            // call states: -2 canceled, 0 outgoing, 1 incoming, 2 missed
            ContactUserCell contacntCell = cell.cell;
            CallRecord call = calls.get(position);
            TLRPC.Message2 message=null;
            try {
                // An empty message list throws here; the catch leaves message null, which makes
                // the time text empty.
                message=call.messages.get(0);
            }catch (Exception e){

            }
            String right = "";
            if (call.count != -2) {
                switch (call.count) {
                    case 0:
                        cell.directionIcon.setImageResource(R.drawable.btn_callout);
                        right = context.getResources().getString(R.string.OutGoingCall);
                        break;
                    case 1:
                        cell.directionIcon.setImageResource(R.drawable.btn_callin);
                        right = context.getResources().getString(R.string.InComingCall);
                        break;
                    case 2:
                        cell.directionIcon.setImageResource(R.drawable.btn_callin);
                        right = context.getResources().getString(R.string.MissedCall);
                        break;
                }
            } else {
                // Canceled calls share the outgoing icon and differ only by their label.
                cell.directionIcon.setImageResource(R.drawable.btn_callout);
                right = context.getResources().getString(R.string.CanceledCall);
            }

            String name = UserObjectUtils.getFullName(call.user);
            cell.nameView.setText(name);
            // The direction label chosen above is passed to the contact cell together with the
            // user.
            contacntCell.setData(call.user, null, null, right, false, false);
            // Missed calls get the chats_name_red colour; all others are set back to chats_name,
            // which recycled rows need.
            if (call.count == 2) {
                cell.nameView.setTextColor(Theme.getColor("chats_name_red"));
            } else {
                cell.nameView.setTextColor(Theme.getColor("chats_name"));
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.countView.getLayoutParams();
            // Half the screen width less 40 dp: on a 1080 px screen at density 3 this is 540 - 120
            // = 420 px.
            int maxWidth = AndroidUtilities.getDisplaySize().x / 2 - AndroidUtilities.dp(40);
            // The name (with its count and 10 dp to spare) also ends before the time at the end of
            // the row, which starts 42 dp from the row's end.
            String time = message != null ? LocaleController.formatDate(message.date) : "";
            String count = call.messages.size() > 1 ? " (" + call.messages.size() + ")" : "";
            // Starting from the display width, removes 108 + 42 + 8 + 10 = 168 dp and the measured
            // widths of time and count, rounded up; at 1080 px and density 3 that leaves 1080 -
            // 504 = 576, and with 150 px of time and 60 px of count free is 366, so maxWidth
            // becomes min(420, 366) = 366.
            int free = AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(108 + 42 + 8 + 10)
                    - (int) Math.ceil(cell.timeView.getPaint().measureText(time) + cell.countView.getPaint().measureText(count));
            maxWidth = Math.min(maxWidth, free);
            // The count text appears only for grouped calls, for example " (3)" when three
            // messages are grouped.
            if (call.messages.size() > 1) {
                // The count starts countMargin past the name; once the name reaches maxWidth and
                // gets cut, it is placed at maxWidth + countMargin - 20 dp instead.
                int leftMargin = contacntCell.getNameWidth() + countMargin;
                if (contacntCell.getNameWidth() >= maxWidth) {
                    leftMargin = maxWidth + countMargin - AndroidUtilities.dp(20);
                }
                // In RTL layouts the same offset is applied from the right edge.
                if (LocaleController.isRTL) {
                    params.rightMargin = leftMargin;
                } else {
                    params.leftMargin = leftMargin;
                }
                cell.countView.setLayoutParams(params);
                cell.countView.setText(count);
                cell.nameView.setMaxWidth(maxWidth);
            } else {
                params.leftMargin = 0;
                cell.countView.setLayoutParams(params);
                cell.countView.setText("");
                // With no count shown, the name may also use the 10 dp held back for it.
                cell.nameView.setMaxWidth(maxWidth + AndroidUtilities.dp(10));
            }
            // Every row gets a divider except the last one once the end is reached, when no extra
            // row follows.
            contacntCell.needDivider = position != calls.size() - 1 || !endReached;
            // These tags are what the click listeners read to find the record.
            contacntCell.setTag(call);
            cell.detailButton.setTag(call);
            cell.directionIcon.setTag(call);
            cell.timeView.setText(time);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for calls, 1 for the extra row right after them while more may follow, 2 for
        // anything else.
        if (position < calls.size()) {
            return 0;
        } else if (!endReached && position == calls.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                // Builds the call row once; its child views are kept in a CallLogViewHolder set as
                // the row's tag so binding need not look them up.
                CallLogCell calllogCell = new CallLogCell(context);
                calllogCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));


                ImageView directionIcon = new ImageView(context);
                directionIcon.setImageResource(R.drawable.btn_callin);
                directionIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
                directionIcon.setScaleType(ImageView.ScaleType.CENTER);
                directionIcon.setOnClickListener(onIconClickListener);
                // The 30 dp direction icon sits at the row's start, mirrored in RTL.
                calllogCell.addView(directionIcon, LayoutHelper.createFrame(30, 30, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 6, 0, 10, 0));

                ContactUserCell contact = new ContactUserCell(context);
                // Tapping anywhere on the contact cell also starts a call, as the direction icon
                // does.
                contact.setOnClickListener(onIconClickListener);

                contact.setNameOffset(AndroidUtilities.dp(LocaleController.isRTL ? -10 : 10));
                contact.setCallMode(true);
                calllogCell.addView(contact, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 18, 0, LocaleController.isRTL ? 30 : 0, 0));


                TextView nameView = new TextView(context);
                nameView.setMaxLines(1);
                nameView.setSingleLine(true);
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                nameView.setTextColor(Theme.getColor("chats_name"));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                // The name starts 108 dp from the start edge, the offset the width calculation in
                // onBindViewHolder subtracts.
                calllogCell.addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 0 : 108, 10, LocaleController.isRTL ? 108 : 0, 0));


                ImageView detailButton = new ImageView(context);
                detailButton.setImageResource(R.drawable.btn_detail);
                detailButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor("avatar_backgroundBlue"), PorterDuff.Mode.MULTIPLY));
                detailButton.setBackgroundDrawable(Theme.createSelectorDrawable(0x2f000000, 0));
                detailButton.setScaleType(ImageView.ScaleType.CENTER);
                // The detail button sits at the row's end with 8 dp margins.
                calllogCell.addView(detailButton, LayoutHelper.createFrame(30, 30, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

                TextView timeView = new TextView(context);
                timeView.setTextColor(context.getResources().getColor(R.color.colorb2b2b2));
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // The time text ends 42 dp from the end edge, leaving room for the detail button.
                calllogCell.addView(timeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL,
                        LocaleController.isRTL ? 42 : 0, 0, LocaleController.isRTL ? 0 : 42, 0));


                TextView extraView = new TextView(context);
                extraView.setTextColor(context.getResources().getColor(R.color.colorb2b2b2));
                extraView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                calllogCell.addView(extraView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 0, 0, 40, 0));

                TextView countView = new TextView(context);
                countView.setTextColor(Theme.getColor("chats_name"));
                countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // The count view starts at the start edge; its real offset is set per bind through
                // its margin.
                calllogCell.addView(countView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 0, 10, 0, 0));

                calllogCell.setTag(new CallLogViewHolder(detailButton, contact, timeView, directionIcon, countView, nameView));

                view = calllogCell;
                break;
            case 1:
                view = new InviteCell(context, null);
                view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                break;
            default:
                view = new SectionTextCell(context);
                view.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                break;
        }
        // Every view type is wrapped in the same ListHolder.
        return new RecyclerListView.ListHolder(view);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * onCallClick receives the user just before an audio call is started for them.
     */
    public interface OnItemClickListener {
        void onCallClick(TLRPC.User user);
    }

    /**
     * onCallLongClick receives the full record of the long-pressed row.
     */
    public interface OnItemLongClickListener {
        void onCallLongClick(CallRecord call);
    }

    /**
     * Holds the row's child views so binding reaches them without searching the layout.
     */
    private class CallLogViewHolder {
        public ContactUserCell cell;
        public ImageView directionIcon;
        public ImageView detailButton;
        public TextView countView;
        public TextView timeView;
        public TextView nameView;

        public CallLogViewHolder(ImageView detailButton, ContactUserCell cell, TextView timeView, ImageView directionIcon, TextView countView,
                                 TextView nameView) {
            this.detailButton = detailButton;
            this.cell = cell;
            this.timeView = timeView;
            this.directionIcon = directionIcon;
            this.countView = countView;
            this.nameView = nameView;
        }
    }

    private class CallLogCell extends FrameLayout {
        public CallLogCell(Context serviceContext) {
            super(serviceContext);
        }

        /** A row takes the list's whole width, with the time and the detail button at its end. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width passed down keeps its size but becomes EXACTLY, so an AT_MOST 1080 px spec
            // is measured as exactly 1080 px, while the height spec is left as given.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
