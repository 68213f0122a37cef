/*
 * Builds one recommended-friend row from an inflated layout with an avatar, a name, a memo line,
 * an add button, a remove icon and two divider lines. The constructor sets colors from the current
 * theme and the layout direction from the locale, and does this once. bind fills the row from a
 * FriendInfo and can be called again when the row is reused. Callers attach behaviour through the
 * three click setters. dispatchTouchEvent works with isTouchInside and the shared hitRect so that
 * the scrolling parent does not take over presses on the clickable parts.
 */
package ui.friends;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.ContactsController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.tgnet.ApiTypes;

public class ChatRecommendFriendView extends FrameLayout {

    /**
     * Every isTouchInside call reuses this rectangle, so no rectangle is allocated per touch
     * event; it holds a value only during that call.
     */
    private RectF hitRect = new RectF();

    private View itemLayout;
    public View bottomLine;
    /**
     * Both divider lines are public so the owner of the row can choose which one shows; the
     * constructor only colors them.
     */
    public View longBottomLine;

    public BackupImageView avatar;
    public TextView nameText;
    public TextView memoText;
    public TextView addText;
    public ImageView removeIcon;

    public ChatRecommendFriendView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout's views as children of this frame, so
        // the findViewById calls below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_recommend_friends_item, this);
        setBackgroundColor(Theme.isDarkTheme() ? getResources().getColor(R.color.color161616) : getResources().getColor(R.color.colorffffff));
        if(LocaleController.isRTL){
            // The row mirrors for right-to-left locales.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        bottomLine = view.findViewById(R.id.bottomLine);
        bottomLine.setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colore6e6e6) : getResources().getColor(R.color.colore2b2b2b));

        longBottomLine = view.findViewById(R.id.longBottomLine);
        longBottomLine.setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colore6e6e6) : getResources().getColor(R.color.colore2b2b2b));

        avatar = view.findViewById(R.id.iv_img);
        nameText = view.findViewById(R.id.tv_name);
        nameText.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.color323232) : getResources().getColor(R.color.colorffffff));
        memoText = view.findViewById(R.id.tv_memo);
        memoText.setTextColor(Theme.isDarkTheme() ? getResources().getColor(R.color.colorb2b2b2) : getResources().getColor(R.color.colorb2b2b2));
        addText = view.findViewById(R.id.tvAdd);
        addText.setText(LocaleController.getString("RecommendFriendAdd", R.string.RecommendFriendAdd));
        addText.setTextColor(Theme.isDarkTheme() ? getResources().getColor(R.color.colorffffff) : getResources().getColor(R.color.color007ee5));
        removeIcon = view.findViewById(R.id.tvRemove);
        // Only the dark theme replaces the add button's background; in the light theme the
        // layout's own background stays.
        if(Theme.isDarkTheme()){
            addText.setBackgroundResource(R.drawable.chat_recommend_friends_add_btn_dark_bg);
        }

        itemLayout = view.findViewById(R.id.layoutItem);
    }

    /**
     * Compares the child's bounds, which are relative to its parent, with the event's x and y,
     * which are relative to this view; the two agree when the child sits directly in this frame.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        hitRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return hitRect.contains(event.getX(), event.getY());
    }

    public void setItemClickListener(View.OnClickListener listener){
        itemLayout.setOnClickListener(listener);
    };

    public void setAddClickListener(View.OnClickListener listener){
        addText.setOnClickListener(listener);
    };

    public void setRemoveClickListener(View.OnClickListener listener){
        removeIcon.setOnClickListener(listener);
    };

    /**
     * Every field is rebuilt from friendInfo, so a reused row keeps no data from its previous
     * binding.
     */
    public void bind(ApiTypes.FriendInfo friendInfo){
        // This temporary user carries only the id and names, which is all the AvatarDrawable
        // passed as the thumb drawable is given.
        TLRPC.User user = new TLRPC.TLUser();
        user.id = friendInfo.user_id;
        user.first_name = friendInfo.first_name;
        user.last_name = friendInfo.last_name;
        AvatarDrawable avatarDrawable = new AvatarDrawable(user,false);
        avatar.setCornerRadius(AndroidUtilities.dp(32.0F));
        TLRPC.FileLocation fileLocation = null;
        // The small photo wins over the big one; with no photo, or with neither size set,
        // fileLocation stays null and the avatar drawable is all there is to show.
        if(friendInfo.photo!=null){
            if(friendInfo.photo.photo_small!=null){
                fileLocation = friendInfo.photo.photo_small;
            }else if(friendInfo.photo.photo_big!=null){
                fileLocation = friendInfo.photo.photo_big;
            }
        }
        avatar.setImageWithThumb(fileLocation,"50_50",avatarDrawable);
        nameText.setText(ContactsController.getFullName(friendInfo.first_name, friendInfo.last_name, true));

        // The "other" text is the default for any friend_type except 1 and 2. For type 1 the count
        // is formatted into the string, so a count of 3 fills its placeholder with 3.
        String memo = LocaleController.getString("RecommendFriendMemoOther", R.string.RecommendFriendMemoOther);
        switch (friendInfo.friend_type){
            case 1:
                memo = String.format(LocaleController.getString("RecommendFriendMemo1", R.string.RecommendFriendMemo1), friendInfo.count);
                break;
            case 2:
                memo = LocaleController.getString("RecommendFriendMemo2", R.string.RecommendFriendMemo2);
                break;
            default:
                break;
        }
        memoText.setText(memo);
    }

    // Keeps the parent from intercepting touches that land on the clickable parts.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on every event of a gesture, so a move that leaves all three areas clears the
        // request and lets the parent intercept again.
        getParent().requestDisallowInterceptTouchEvent(isTouchInside(itemLayout, ev) || isTouchInside(addText, ev) || isTouchInside(removeIcon, ev));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always returns true, so this row consumes each touch it receives and later events of the
     * gesture keep coming here instead of going to views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
