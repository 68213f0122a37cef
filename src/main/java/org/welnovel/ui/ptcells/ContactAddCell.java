/*
 * Shows one contact-request row: a round avatar, a name, a subtitle with the request date and its
 * source, and a pill-shaped add button at the end side. bind stores the user, an optional name
 * override and the request record, then updateContent fills the avatar and name and calls
 * updateSubtitle. The subtitle is built again from onMeasure, because its ellipsizing needs the
 * status view's measured width. The button's colors follow its clickable state, which bind sets
 * from whether the user is already a contact.
 */
package org.welnovel.ui.ptcells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.nearby.DistanceFormatter;
import org.welnovel.tgnet.ApiTypes;

public class ContactAddCell extends FrameLayout {

    private static void invokeCallback(NotificationCallback callback, View view){
        if(callback != null){
            callback.onResult();
        }
    }
    /**
     * All views are created by the constructor through initAvatar and initViews, so they exist
     * before bind or onMeasure touch them.
     */
    private BackupImageView avatarView;
    private AvatarDrawable avatarDrawable;
    protected SimpleTextView nameView;
    private TextView statusView;
    public TextView addButton;
    private TlObject user;
    private CharSequence customName;
    private String displayName;
    private ApiTypes.ContactApply applyInfo = null;
    private int statusTextColor = 0xffb2b2b2;

    private boolean showDivider = true;

    /**
     * Captured once at construction and used for nickname lookups in updateContent.
     */
    private int currentAccount = UserConfig.selectedAccount;

    public ContactAddCell(Context context) {
        super(context);
        initAvatar(context , false);
        initViews(context);
    }

    /**
     * The constructor passes false, so rows use the 37x37 avatar; the 59x59 layout is used only
     * when self is true.
     */
    private void initAvatar(Context context, boolean self) {
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
        if (self) {
            addView(avatarView, LayoutHelper.createFrame(59, 59, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 0, 12, 0));
        }else{
            addView(avatarView, LayoutHelper.createFrame(37, 37, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 12, 0, 12, 0));
        }
    }

    // Date of the request followed by where the contact came from
    private void updateSubtitle(){
        StringBuilder encs = new StringBuilder();
        // The date is multiplied by 1000 before formatting, so it is read as seconds and turned
        // into milliseconds.
        encs.append(LocaleController.getInstance().dateFormatter.format(applyInfo.date * 1000l));
        encs.append("    ");
        int src = applyInfo.source;

        // Only these two source codes get the chat-name layout; every other code is mapped to text
        // by DistanceFormatter.
        if(src == 6 || src == 10006){//聊天被动添加
            String sub = LocaleController.getString("contactSourceFromChatPassiveSuf", R.string.contactSourceFromChatPassiveSuf) ;
            StringBuilder src_name = new StringBuilder(encs).append(LocaleController.getString("contactSourceFromChatPassivePre", R.string.contactSourceFromChatPassivePre)).append(applyInfo.source_name);
            TextPaint textPaint = statusView.getPaint();
            // The width budget is the status view's measured width minus the suffix width, so only
            // the date, prefix and name get truncated and the suffix always fits. For example, a
            // 200px view with a 40px suffix leaves 160px. Before the first measure the width is 0,
            // which is why onMeasure runs this again.
            CharSequence text = TextUtils.ellipsize(src_name, textPaint, statusView.getMeasuredWidth() - textPaint.measureText(sub), TextUtils.TruncateAt.END);
            encs.delete(0,encs.length());
            encs.append(text).append(sub);
        }else{
            encs.append(DistanceFormatter.Companion.getSourceText(src));
        }

        statusView.setText(encs);
    }

    public void initViews(Context context){
        // Without this, FrameLayout skips onDraw and the divider would never be painted.
        setWillNotDraw(false);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(16));

        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        nameView = new SimpleTextView(context,null);
        nameView.setDrawablePadding(AndroidUtilities.dp(3));
        nameView.setTextColor(Theme.getColor("contactNameText"));
        nameView.setTextSize(15);
        nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 61, 11.5f, 61, 0));

        statusView = new TextView(context);
        statusView.setTextSize(12);
        statusView.setMaxLines(1);
        statusView.setPadding(0,0,0,0);
        statusView.setTextColor(statusTextColor);
        addView(statusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.TOP, 61, 34.5f, 69, 0));

        // The button paints its own pill background, with radius at half the height, before the
        // text is drawn. It picks the normal or "added" colors from isClickable on every draw.
        addButton = new AppCompatTextView(context){
            private Paint paint = new Paint();
            {
                paint.setAntiAlias(true);
            }
            @Override
            protected void onDraw(Canvas canvas) {
                if(isClickable()) {
                    paint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_normal"));
                    addButton.setTextColor(Theme.getColor("key_contact_apply_status_text_color"));
                }else {
                    paint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_added"));
                    addButton.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                }
                canvas.drawRoundRect(new RectF(0,0,getMeasuredWidth(),getMeasuredHeight()),getMeasuredHeight() / 2,getMeasuredHeight() / 2,paint);
                super.onDraw(canvas);
            }
        };
        // Pushes the name's end margin out by a further 7dp on top of the 61 set by createFrame.
        LayoutParams p = (LayoutParams) nameView.getLayoutParams();
        p.setMargins(p.leftMargin, p.topMargin, p.rightMargin + AndroidUtilities.dp(7), p.bottomMargin);
        nameView.setLayoutParams(p);

        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addButton.setGravity(Gravity.CENTER);
        addView(addButton, LayoutHelper.createFrame(57, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 16 : 0, 0, LocaleController.isRTL ? 0 : 16, 0));
    }

    /**
     * A null user or request clears the text fields and the avatar and returns early, leaving the
     * button as it was.
     */
    public void bind(TLRPC.User user, CharSequence customName, ApiTypes.ContactApply apply, final NotificationCallback callback) {
        if (user == null || apply == null) {
            this.customName = null;
            this.user = null;
            this.applyInfo = null;
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable2(null);
            return;
        }
        this.customName = customName;
        this.user = user;
        this.applyInfo = apply;
        updateContent();

        // A non-clickable button draws in the "added" colors.
        if(user.contact){
            addButton.setClickable(false);
            addButton.setText(LocaleController.getString("Added", R.string.Added));
        }else {
            addButton.setText(LocaleController.getString("Add", R.string.Add));
            // Setting a click listener also makes the view clickable again in Android, so a reused
            // row returns to the normal colors. The callback gets no arguments from
            // invokeCallback.
            addButton.setOnClickListener((view) -> {
                invokeCallback(callback, view);
            });
        }
    }

    public void setNeedDivider(boolean value){
        showDivider = value;
    }

    /**
     * The stored object only supplies a name and photo when it is a TLRPC.User. Otherwise the
     * avatar drawable gets null info and no photo.
     */
    public void updateContent() {
         if (this.user == null) {
            return;
        }

        TLRPC.User user = null;
        TLRPC.FileLocation photo = null;
        if (this.user instanceof TLRPC.User) {
            user = (TLRPC.User) this.user;
            photo = UserObjectUtils.getUserPhoto(user, false);
        }

        avatarDrawable.setInfo(user);

        // Name priority: customName first, then a non-empty member nickname, then the full name.
        if (customName != null) {
            displayName = null;
            nameView.setText(customName);
        } else {
            if (user != null) {
                displayName = UserObjectUtils.getFullName(user);
                if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, 0, user.id, true))) {
                    displayName = ChatObject.getMemberNickname(currentAccount, 0, user.id, true);
                }
            }
            nameView.setText(displayName);
        }
        avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
        updateSubtitle();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDivider)
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(61), getMeasuredHeight() - AndroidUtilities.dp(0.5F), getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(61) : 0), getMeasuredHeight() - AndroidUtilities.dp(0.5F), Theme.getLinePaint(0.5f));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly from the parent and the height is always fixed at 58dp,
        // whatever the children ask for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));

        // The measured width of the status view is only known now, so the ellipsized subtitle is
        // rebuilt to fit it.
        if (applyInfo != null) {
            updateSubtitle();
        }
    }
}
