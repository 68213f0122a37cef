/*
 * Shows the account's robot entries in a paged grid of 4 columns and 4 rows, inflated from a
 * layout and rebuilt whenever the robotListUpdated notification arrives. Tapping a cell plays a
 * click sound and passes the entry's user to the RobotSelectListener. Long-pressing asks for
 * confirmation and then removes that robot through MediaDataController. init registers the view as
 * an observer, so its owner must call unregisterObservers when finished with it.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;

public class RobotListView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    private static final String LOG_TAG = "ChatAttachRobotList";

    private Context context;
    /**
     * The account is captured once at construction, and every controller lookup and the observer
     * registration use it even if the selected account changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private GridViewPager robotList;
    private RobotSelectListener selectListener;
    private RobotAdapter adapter;
    private View contentView;

    public RobotListView(Context context) {
        super(context);
        init(context);
    }

    public RobotListView(Context context,AttributeSet attributeSet){
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        // Inflated with no root and added as the only child at the end of init. robotList must be
        // found before setupAdapter runs.
        contentView = View.inflate(context, R.layout.chat_attach_rotbot_list_layout,null);
        robotList = (GridViewPager)contentView.findViewById(R.id.robotList);
        setupAdapter();

        setBackgroundColor(Theme.getColor("key_keyboard_popu_bg_color"));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.robotListUpdated);

        addView(contentView);
    }

    private void setupAdapter(){
        // Built from the list MediaDataController holds at this moment. Each update creates a
        // fresh adapter and listeners instead of changing the old ones.
        adapter = new RobotAdapter(R.layout.chat_attach_robot_item_layout,
                MediaDataController.getInstance(currentAccount).robots);

        adapter.setOnItemClickListener(new OnItemClickListener<TLRPC.RobotEntry>() {
            @Override
            public void onItemClick(View view, int position, TLRPC.RobotEntry item) {
                playSoundEffect(SoundEffectConstants.CLICK);
                if(selectListener!=null){
                    // The user is looked up by the entry's peer user_id at click time, not taken
                    // from what the cell was bound with.
                    selectListener.onRobotSelected(MessagesController.getInstance(currentAccount).getUser(item.peer.user_id));
                }
            }
        });

        adapter.setOnItemLongClickListener(new OnItemLongClickListener<TLRPC.RobotEntry>() {
            @Override
            public void onItemLongClick(View view, int position, TLRPC.RobotEntry item) {

                final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(item.peer.user_id);
                // Entries whose user cannot be resolved get no dialog.
                if (user == null) {
                    return;
                }

                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getContext());
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.formatString("ChatHintsDelete", R.string.ChatHintsDelete,
                        ContactsController.getUserDisplayName(user.first_name, user.last_name)));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the data controller is changed here. The grid is rebuilt in
                                // didReceivedNotification.
                                MediaDataController.getInstance(currentAccount).removeRobot(user.id);
                            }
                        });
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                builder.show();
            }
        });

        // Column and row counts are set before the adapter is attached.
        robotList.setColumnCount(4);
        robotList.setNumRows(4);
        robotList.setGridAdapter(adapter);
        adapter.notifyDataChanged();
    }

    public void unregisterObservers(){
        // Drops the field reference only. The inflated view stays attached as a child.
        contentView = null;
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.robotListUpdated);
    }

    public void setSelectListener(RobotSelectListener listener){
        this.selectListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            // Called for every intercepted event, down included, so ancestors are told not to take
            // the gesture and the pager can swipe. Default FrameLayout interception still applies.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == NotificationCenter.robotListUpdated){
            // requestLayout lets the grid remeasure for the new item count.
            setupAdapter();
            requestLayout();
        }
    }

    public interface RobotSelectListener{
        void onRobotSelected(TLRPC.User user);
    }

    private class RobotAdapter extends AttachAdapter<TLRPC.RobotEntry> {


        public RobotAdapter(int layoutId, List<TLRPC.RobotEntry> robotEntries) {
            super(layoutId, robotEntries);
        }

        @Override
        public void onBindItem(View view, int position, TLRPC.RobotEntry item) {
            // Any exception while binding, from a view lookup or a user lookup, is swallowed and
            // leaves that cell partly filled.
            try {
                BackupImageView imageView = (BackupImageView) view.findViewById(R.id.iv_img);
                // A 27dp radius rounds the avatar.
                imageView.setRoundRadius(AndroidUtilities.dp(27));

                TextView name = (TextView) view.findViewById(R.id.tv_name);

                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(item.peer.user_id);
                String userName = ContactsController.getUserDisplayName(user.first_name, user.last_name);
                name.setText(userName);
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                TLRPC.FileLocation fileLocation = null;
                avatarDrawable.setInfo(user);
                // Without a small photo, fileLocation stays null and the avatar drawable built
                // from the user info is shown.
                if(user!=null && user.photo!=null){
                    fileLocation = user.photo.photo_small;
                }
                imageView.setImageWithThumb(fileLocation, "50_50", avatarDrawable);
            }catch (Exception e){}
        }
    }


}
