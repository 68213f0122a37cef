/*
 * Feeds a RecyclerView with the chat list of one folder. In folder 0 the rows are, in order:
 * recommended friends, the folder's dialogs from MessagesController, one row that is either an
 * invite cell (while more dialogs can load) or a chat-count label, and footer spacer rows sized to
 * fill the leftover screen. getItemCount, getItemViewType, getItem and getDataPosition all use one
 * mapping: positions below the number of recommended friends are friends, and later positions are
 * shifted down by that number to index the dialog list. Recommended rows send contact requests and
 * deletions through ConnectionsManager and open profiles, with replies handled on the UI thread.
 * The tapped friend is kept in selectedUser between a request and its reply, and binding reads the
 * shared selection lists.
 */
package org.welnovel.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import ui.friends.ChatRecommendFriendView;

import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.DialogCell;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.Stories.StoryUtils;
import org.welnovel.ui.chat.UserProfileActivity;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.Drawable2;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.tgnet.ApiTypes;

public class DialogsAdapter extends RecyclerListView.SelectionAdapter implements DialogCell.Delegate {

    private static final String TAG = "DialogAdapter";

    public static final int TYPE_DIALOG = 0;
    public static final int TYPE_INVITE = 1;
    public static final int TYPE_SEARCH = 2;
    public static final int TYPE_COUNT = 3;
    /**
     * The _ALT constants hold the same values as the main view types, so checks against both match
     * the same rows.
     */
    private static final int TYPE_DIALOG_ALT =0;
    private static final int TYPE_INVITE_ALT = 1;
    private static final int TYPE_COUNT_ALT = 3;
    private static final int TYPE_SEARCH_ALT=2;

    /**
     * Recommended-friend rows and footer spacers use 10 and 11, apart from the values 0 to 3.
     */
    private static final int TYPE_RECOMMEND_FOOTER=10;
    private static final int TYPE_RECOMMEND=11;

    /**
     * Row count stored by getItemCount each time it runs to the end; the early returns of 0 for a
     * locked account or a still-loading folder leave it unchanged.
     */
    private int lastItemCount;

    private boolean showFlag;
    private boolean unusedFlag;
    /**
     * Dialog id drawn highlighted, and only on tablets.
     */
    private long highlightedId;
    /**
     * Reorder mode handed to each DialogCell when it attaches; setReordering only stores it and
     * does not refresh rows.
     */
    private boolean reordering;

    /**
     * Friend that the latest profile, invite or delete action acts on; removeFromList removes this
     * exact object from the recommended list.
     */
    private ApiTypes.FriendInfo selectedUser;
    /**
     * Most recently bound recommended-friend view; updateTopBackground recolors only this view.
     */
    private ChatRecommendFriendView friendsView;

    /**
     * Pinned drawable given to each DialogCell when it is created, so setCellDrawable must run
     * before rows are created for them to get it.
     */
    private Drawable2 cellDrawable;

    /**
     * Mode 3 hides recommended friends (getContacts returns an empty list) and enables every
     * dialog cell; mode 1 enables secret dialogs and mode 2 enables closeable non-secret dialogs.
     */
    private int selectMode = 0;
    /**
     * Ids of checked dialogs; the constructor replaces this with the caller's list, so both see
     * the same entries and clearSelection also empties the caller's list.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    private ArrayList<TLRPC.DialogAd> selectedAds = new ArrayList<>();
    private BaseFragment parentFragment;
    private Context context;
    /**
     * Only folder 0 shows recommended friends and footer rows.
     */
    private int folder = 0;
    /**
     * Read once when the adapter is built; a later change of the selected account is not followed.
     */
    private int accountId = UserConfig.selectedAccount;

    public DialogsAdapter(BaseFragment fragment, Context context, int folderId, ArrayList<Long> ids) {
        parentFragment = fragment;
        this.context = context;
        folder = folderId;
        this.selectedIds = ids;
    }

    /**
     * Shows a loading dialog and sends a contact request for the recommended friend at pos;
     * dismissing the dialog cancels the request. The request id is held in a one-element array
     * because the dismiss listener is created before sendRequest returns the id, and a lambda can
     * only capture an effectively final variable. Nothing happens when context is null.
     */
    private void requestContact(int pos) {
        if (context == null) {
            return;
        }
        int[] requestNum = new int[]{0};
        LottieLoadingDialog progressDialog = new LottieLoadingDialog(context);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConnectionsManager.getInstance(accountId).cancelRequest(requestNum[0], false);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    FileLog.x(e);
                }
            }
        });
        progressDialog.show();
        // pos must be a recommended-friend row, or this cast fails.
        selectedUser = (ApiTypes.FriendInfo) getItem(pos);
        TLRPC.InputUserLike inputUserLike = new TLRPC.TLInputUser();
        inputUserLike.user_id = selectedUser.user_id;
        inputUserLike.access_hash = selectedUser.access_hash;
        // The friend's id and access hash go into an input user, which is wrapped in an
        // InputUserRequest and then set as contactApplyFrom of the request that is sent.
        ApiTypes.ContactApplyTarget inputUserRequest = new ApiTypes.InputUserRequest();
        inputUserRequest.inputUser = inputUserLike;
        ApiTypes.ContactApplyFromRequest contactApplyFromRequest = new ApiTypes.ContactApplyFromRequest();
        contactApplyFromRequest.contactApplyFrom = inputUserRequest;
        requestNum[0] = ConnectionsManager.getInstance(accountId).sendRequest(contactApplyFromRequest, (response, error) -> {
            onApplyResponse(contactApplyFromRequest, progressDialog, response, error);
        });
    }

    /**
     * Live dialog list of this folder from the account's MessagesController; moveItem swaps
     * entries in it directly.
     */
    private ArrayList<TLRPC.Dialog2> getDialogs() {
        return MessagesController.getInstance(accountId).getDialogs(folder);
    }

    /**
     * Ads are matched on their adInfo id in hiddenAdIds, and other dialogs on dialog.id in
     * hiddenDialogIds; an ad without adInfo is never hidden.
     */
    private boolean isHidden(TLRPC.Dialog2 dialog) {
        if (dialog instanceof TLRPC.DialogAd) {
            if (((TLRPC.DialogAd) dialog).adInfo != null) {
                return MessagesController.getInstance(accountId).hiddenAdIds.contains(((TLRPC.DialogAd) dialog).adInfo.getId());
            }
            return false;
        } else {
            return MessagesController.getInstance(accountId).hiddenDialogIds.contains(dialog.id);
        }
    }

    /**
     * Matches by dialog id only; the position is not used.
     */
    private boolean isDialogSelected(int position, TLRPC.Dialog2 dialog) {
        return selectedIds.contains(dialog.id);
    }

    /**
     * On error, the error goes to AlertDialogHelper and the loading dialog closes, which also
     * fires its cancel listener; on success contactApplySent is posted and the dialog plays its
     * animation instead of closing here.
     */
    private void handleApplyResult(TLRPC.TL_error error, ApiTypes.ContactApplyFromRequest contactApplyFromRequest, LottieLoadingDialog progressDialog) {
        if (error != null) {
            AlertDialogHelper.processError(accountId, error, null, contactApplyFromRequest, 0);
            progressDialog.dismiss();
        } else {
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.contactApplySent);
            progressDialog.play();
        }
    }

    private void onApplyResponse(ApiTypes.ContactApplyFromRequest contactApplyFromRequest, LottieLoadingDialog progressDialog, TlObject response, TLRPC.TL_error error) {
        // Network replies are moved to the UI thread before the dialog is touched.
        AndroidUtilities.runOnUIThread(() -> {
            handleApplyResult(error, contactApplyFromRequest, progressDialog);
        });
    }

    /**
     * Click handlers of a recommended row receive the position captured when that row was bound.
     */
    private void onProfileClicked(int position, View view) {
        openUserProfile(position);
    }

    private void onInviteClicked(int position, View view) {
        requestContact(position);
    }

    private void onRemoveClicked(int position, View view) {
        deleteContact(position);
    }

    /**
     * Only a null error removes selectedUser. Outside select mode 3, getContacts returns the
     * controller's shared recommendFriends list, so the removal changes it for every reader; the
     * full refresh then rebinds rows so their click positions match again.
     */
    private void removeFromList(TLRPC.TL_error error) {
        if (error == null) {
            getContacts().remove(selectedUser);
            notifyDataSetChanged();
        }
    }

    private void onDeleteResponse(TlObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            removeFromList(error);
        });
    }

    /**
     * Builds a user from the recommended friend's fields and opens its profile on top of the
     * launch activity's last fragment; context must be a LaunchActivity or the cast throws.
     */
    private void openUserProfile(int position) {
        selectedUser = (ApiTypes.FriendInfo) getItem(position);
        TLRPC.User user = new TLRPC.TLUser();
        user.id = selectedUser.user_id;
        user.first_name = selectedUser.first_name;
        user.last_name = selectedUser.last_name;
        user.access_hash = selectedUser.access_hash;
        user.photo = selectedUser.photo;

        Bundle args = new Bundle();
        args.putInt("user_id", selectedUser.user_id);
        UserProfileActivity fragment = new UserProfileActivity(args);
        fragment.setUser(user);

        NearbyManager.Companion.recordOperation(user.id, 11, 0);
        ((LaunchActivity) context).getActionBarLayout().getLastFragment().presentFragment(fragment);
    }

    /**
     * Maps an adapter position to a dialog index. In folder 0 with 2 recommended friends, position
     * 5 gives 3, while positions 0 and 1 come back unchanged; in other folders, and for -1, the
     * position is returned as is.
     */
    private int getDataPosition(int pos) {
        int count = getContacts().size();
        if (count > 0 && folder==0 && pos >= count) {
            return pos - count;
        } else {
            return pos;
        }
    }

    /**
     * The friend is kept in a local and written back to selectedUser in the reply, because another
     * tap may change selectedUser while the request is in flight.
     */
    private void deleteContact(int position) {
        selectedUser = (ApiTypes.FriendInfo) getItem(position);

        ApiTypes.UserIdRequest request = new ApiTypes.UserIdRequest();
        request.user_id = selectedUser.user_id;
        ApiTypes.FriendInfo user = selectedUser;
        ConnectionsManager.getInstance(accountId).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                selectedUser = user;
                removeFromList(error);
            });
        });
    }

    /**
     * Colors friendsView from the first dialog only, since the loop returns after one pass: the
     * top color if that dialog is pinned, the item color otherwise. With no recommended friends or
     * no dialogs nothing changes.
     */
    private void updateTopBackground(){
        if(getContacts().size()>0) {
            ArrayList<TLRPC.Dialog2> list = getDialogs();
            for(TLRPC.Dialog2 dialog : list){
                if(dialog.pinned){
                    friendsView.setBackgroundColor(Theme.getColor("key_recommend_friends_dialog_top"));
                }else{
                    friendsView.setBackgroundColor(Theme.getColor("key_recommend_friends_dialog_item_bg"));
                }
                return;
            }
        }
    }

    @Override
    public void onCellSwipeAction(DialogCell cell, Runnable after) {
        if (MessagesController.getInstance(accountId).getStoriesController().hasStories(cell.getDialogId())) {
            parentFragment.getOrCreateStoryViewer().doOnAnimationReady(after);
            parentFragment.getOrCreateStoryViewer().open(parentFragment.getParentActivity(),cell.getDialogId(),StoryUtils.placeProviderOf((RecyclerListView) cell.getParent()));
        }
    }

    @Override
    public void onCellPressed(DialogCell cell) { }

    @Override
    public void onCellReleased(DialogCell cell) {}

    @Override
    public void onCellSwiped(DialogCell cell) {}

    @Override
    public void onFolderSwipeAction() {}

    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        //邀请项和对话总数项不可选中
        if (type == TYPE_INVITE || type == TYPE_COUNT || type == TYPE_INVITE_ALT || type == TYPE_COUNT_ALT ) {
            return false;
        }
        // Dialog, recommended-friend and footer rows can be selected.
        return true;
    }

    public void clearSelection(){
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    public ArrayList<ApiTypes.FriendInfo> getContacts(){
        // Mode 3 gets a fresh empty list on each call, so recommended rows vanish and positions
        // map straight to dialogs; otherwise the list comes from the main MessagesController
        // instance, not the one for accountId.
        if (selectMode == 3) {
            return new ArrayList<>(0);
        } else {
            return MessagesController.getMainInstance().recommendFriends;
        }
    }

    /**
     * Returns a FriendInfo for a recommended row and a Dialog2 for a dialog row; invite, count and
     * footer rows shift past the end of the dialog list and get null.
     */
    public Object getItem(int position) {

        int count = getContacts().size();
        if (count > 0 && folder==0) {
            if (position < count) {
                return getContacts().get(position);
            } else {
                position -= count;
            }
        }

        ArrayList<TLRPC.Dialog2> dialogs = getDialogs();
        if (position >= 0 && position < dialogs.size()) {
            return dialogs.get(position);
        } else {
            return null;
        }
    }

    public boolean hasChanged(){
        // Java reads the old lastItemCount before getItemCount stores the new one, so the left
        // side compares the previous and current counts, and the right side reads the freshly
        // stored count. A stored count of 1 always reports a change.
        return lastItemCount != getItemCount() || lastItemCount == 1;
    }

    public void setReordering(boolean value){
        reordering = value;
    }

    @Override
    public int getItemCount() {
        // Example: folder 0 with 2 friends and 5 fully loaded dialogs gives 7, plus 1 for the
        // count row, plus 2 footers, which makes 10 (0-1 friends, 2-6 dialogs, 7 count, 8-9
        // footers). An empty, fully loaded folder 0 gives 1, a lone count row.
        if (UserConfig.getInstance(accountId).isLocked()) {
            return 0;
        }
        int count = 0;
        if(folder==0) {
            count += getContacts().size();
        }
        count += getDialogs().size();        //对话数量

        // While this folder has no dialogs and is still loading, no rows are shown, not even
        // recommended friends.
        if (getDialogs().size() == 0 && MessagesController.getInstance(accountId).getDialogsLoading().get(folder)) {
            return 0;
        }

        // Adds the invite row while more can load, or the count row once the end is reached and
        // rows exist.
        if (!MessagesController.getInstance(accountId).getDialogsEndReached().get(folder) || count > 0) {
            count++;
        }

        // Folder 0 adds footer rows: one when any row was counted, and one more in every case.
        if (folder==0&&count != 0) {
            count++;
        }
        if (folder==0){
            count++;
        }

        lastItemCount = count;

        return count;
    }

    @Override
    public long getItemId(int i) {
        // The id is the dialog index from getDataPosition, so it follows the row's place in the
        // list.
        return getDataPosition(i);
    }

    @Override
    public int getItemViewType(int i) {
        // The index after the friends decides the type: below the dialog count it is a dialog;
        // equal to it, the invite row while more can load or the count row once the end is
        // reached; above it, a footer. In other folders friends are not subtracted.
        int count = getContacts().size();
        if (count > 0 &&folder==0) {
            if (i < count) {
                return TYPE_RECOMMEND;
            } else {
                i -= count;
            }
        }
        if (!MessagesController.getInstance(accountId).getDialogsEndReached().get(folder) && i == getDialogs().size()) {
            return TYPE_INVITE;
        } else if (MessagesController.getInstance(accountId).getDialogsEndReached().get(folder) && i == getDialogs().size()){
            return TYPE_COUNT;
        }

        if(i>getDialogs().size()){
            return TYPE_RECOMMEND_FOOTER;
        }

        return TYPE_DIALOG;
    }

    public void setCellDrawable(Drawable2 drawable) {
        cellDrawable = drawable;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public void setHighlightedId(long id) {
        this.highlightedId = id;
    }

    public void setSelectedAds(ArrayList<TLRPC.DialogAd> list) {
        this.selectedAds = list;
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
        // A full refresh is needed because mode 3 changes the row layout by dropping recommended
        // friends.
        notifyDataSetChanged();
    }

    /**
     * The list from getDialogs is reordered in place. pinnedNum values are swapped first so each
     * slot keeps its pin order, and the dialogs are then swapped to match before RecyclerView is
     * told of the move (RecyclerView's notifyItemMoved is final, so the move has its own name).
     */
    public void moveItem(int fromPosition, int toPosition) {
        ArrayList<TLRPC.Dialog2> dialogs = getDialogs();
        // Both positions are expected to be dialog rows; an index past the dialog list throws in
        // get.
        int fromDataPosition = getDataPosition(fromPosition);
        int toDataPosition = getDataPosition(toPosition);
        TLRPC.Dialog2 fromDialog  = dialogs.get(fromDataPosition);
        TLRPC.Dialog2 toDialog  = dialogs.get(toDataPosition);
        int fromPinnedNum = fromDialog.pinnedNum;
        fromDialog.pinnedNum = toDialog.pinnedNum;
        toDialog.pinnedNum = fromPinnedNum;
        Collections.swap(dialogs, fromDataPosition, toDataPosition);
        super.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        switch (holder.getItemViewType()) {
            case TYPE_DIALOG: {
                DialogCell dialogCell = (DialogCell) holder.itemView;
                // Index into the dialog list, also passed to the cell as its position.
                int dataIndex = getDataPosition(i);
                int dataCount = getItemCount() - getContacts().size();

                //分割线位置
                if(folder==0) {
                    // In folder 0 the last dialog has no separator. Elsewhere the last dialog by
                    // data count has none.
                    dialogCell.showDivider = dataIndex != getDialogs().size() - 1;
                } else {
                    dialogCell.showDivider = dataIndex != dataCount - 1;
                }
                TLRPC.Dialog2 dialog = (TLRPC.Dialog2) getItem(i);
                if (AndroidUtilities.isTablet()) {
                    dialogCell.setHighlighted(dialog.id == highlightedId);
                }

                if (selectMode == 3) {
                    dialogCell.setGroupEnabled(true);
                } else {
                    // && binds tighter than ||, so secret dialogs are enabled in mode 1, closeable
                    // non-secret dialogs in mode 2, and all others are disabled.
                    if (dialog instanceof TLRPC.TLSecretDialog && selectMode == 1 || !(dialog instanceof TLRPC.TLSecretDialog) && selectMode == 2 && DialogObject.isCloseable(dialog)) {
                        dialogCell.setGroupEnabled(true);
                    } else {
                        dialogCell.setGroupEnabled(false);
                    }
                }
                // Ads are checked against selectedAds by object, and other dialogs against
                // selectedIds by id.
                if (dialog instanceof TLRPC.DialogAd) {
                    dialogCell.setAdDialog((TLRPC.DialogAd) dialog, dataIndex);
                    dialogCell.setChecked(selectedAds.contains(dialog), false);
                } else {
                    dialogCell.setFolderDialog(dialog, dataIndex, 0, folder);
                    dialogCell.setChecked(isDialogSelected(i, dialog), false);
                }
                // Hidden dialogs keep their position but turn GONE; both branches set visibility
                // because cells are recycled.
                if (isHidden(dialog)) {
                    dialogCell.setVisibility(View.GONE);
                } else {
                    dialogCell.setVisibility(View.VISIBLE);
                }
            } break;
            case TYPE_SEARCH: {
                SearchView searchView = (SearchView) holder.itemView;
            } break;
            case TYPE_INVITE: {
                InviteCell contactsInviteItem = (InviteCell) holder.itemView;
                // Visibility is set in both branches because the view may come recycled from a row
                // where it was hidden.
                if (3 == ConnectionsManager.getInstance(accountId).getConnectionState() && MessagesController.getInstance(accountId).getDialogsEndReached().get(folder)) {
                    contactsInviteItem.setVisibility(View.GONE);
                } else {
                    contactsInviteItem.setVisibility(View.VISIBLE);
                }
            } break;
            case TYPE_COUNT: {
                TextView count = (TextView) holder.itemView;
                if (getDialogs() != null) {
                    // In folder 0 a secret dialog in first place is left out of the count, so 6
                    // dialogs with a secret one first shows 5; a size of 0 hides the label.
                    int size = folder==0&&getDialogs().size() > 0 && getDialogs().get(0) instanceof TLRPC.TLSecretDialog ? getDialogs().size() - 1 : getDialogs().size();
                    count.setText(LocaleController.formatPluralString("ChatCount", size));
                    count.setVisibility(size>0?View.VISIBLE: View.GONE);
                }
            } break;

            case TYPE_RECOMMEND:{
                // Each recommended row becomes friendsView, so updateTopBackground colors this row
                // before it is filled.
                friendsView =(ChatRecommendFriendView) holder.itemView;
                if(getContacts().size()>0) {
                    updateTopBackground();
                    friendsView.bind((ApiTypes.FriendInfo) getItem(i));
                    // Only the last recommended row shows the long bottom line.
                    if(i!=getContacts().size()-1){
                        friendsView.longBottomLine.setVisibility(View.GONE);
                    } else {
                        friendsView.longBottomLine.setVisibility(View.VISIBLE);
                    }

                    // The listeners capture the bind-time position i; removeFromList refreshes the
                    // whole list, so the positions are renewed after a removal.
                    friendsView.setItemClickListener(v -> {
                        onProfileClicked(i,v);
                    });

                    friendsView.setAddClickListener(v -> {
                        onInviteClicked(i,v);
                    });

                    friendsView.setRemoveClickListener(v -> {
                        onRemoveClicked(i,v);
                    });
                }
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
         switch (viewType) {
            case TYPE_DIALOG: {
                 // 最近聊天
                DialogCell cell = new DialogCell(accountId,context, true);
                cell.setPinnedDelegate(cellDrawable);
                // Each dialog cell reports swipes and presses back to this adapter.
                cell.setDelegate(this);
                view = cell;
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor( Theme.getColor("global_item_background"));
                break;
            }
            case TYPE_INVITE: {
                // 邀请
                view = new InviteCell(context,null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                break;
            }
            case TYPE_SEARCH: {
                // 搜索
                SearchView searchView  = new SearchView(parent.getContext());
                searchView.setNeedCancelButton(true);
                searchView.setHint(LocaleController.getString("SearchContactOrUserName",R.string.SearchContactOrUserName));
                searchView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = searchView;
                break;
            }
            case TYPE_COUNT: {
                // 对话总数
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setPadding(0, AndroidUtilities.dp(13), 0, AndroidUtilities.dp(13));
                textView.setGravity(Gravity.CENTER);
                view = textView;
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                textView.setTextColor( Theme.getColor("key_contacts_count"));
                break;
            }

            case TYPE_RECOMMEND_FOOTER:{
                   // Spacer whose height fills what the dialog rows leave of the list. It stays 0
                   // unless there are dialogs and the parent has top padding or optimization mode
                   // is on.
                   view = new View(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        int count = getDialogs().size();
                        boolean isOptimization  = MessagesController.getInstance(accountId).isOptimizationMode();
                        View parent=(View)getParent();
                        int parentTop=parent.getPaddingTop();
                        int parentHeight=0;
                        if(count!=0&&(parentTop!=0||isOptimization)){
                            // The available height falls back from the measure spec to the
                            // parent's measured height, and then to the screen minus action bar
                            // and status bar.
                            parentHeight = MeasureSpec.getSize(heightMeasureSpec);
                            if(parentHeight==0){
                                parentHeight = parent.getMeasuredHeight();
                            }
                            if(parentHeight == 0){
                                parentHeight = AndroidUtilities.displaySize.y - ActionBar.getCurrentActionBarHeight() - AndroidUtilities.statusBarHeight;
                            }
                            // Assumed row height in dp: in optimization mode 90 for up to 3
                            // dialogs and 75 for more, otherwise 72.
                            int h = isOptimization?count<=3?90:75 : 72;
                            int itemHeight = AndroidUtilities.dp(h);
                            int size = itemHeight * count;
                            // Adds count-1 pixels, one per gap between rows, so 4 rows of 216 px
                            // total 867.
                            count--;
                            size += count;
                            // 额外留白高度，非优化模式下为0
                            if(isOptimization) {
                                // In optimization mode the extra blank is one row plus 1 px.
                                itemHeight ++;
                            } else {
                                itemHeight = 0;
                            }
                            // When the rows are shorter than the space, the spacer takes the rest
                            // plus the extra, minus the status bar when the parent has top
                            // padding, never below 0. Outside optimization mode: space 2000, rows
                            // 867, status bar 72 gives 1061.
                            if (size < parentHeight) {
                                int margin = parentHeight - size + itemHeight;
                                if(parentTop!=0) {
                                    margin = margin - AndroidUtilities.statusBarHeight;
                                    if (margin < 0) {
                                        margin = 0;
                                    }
                                }
                                parentHeight = margin;
                            } else {
                                // When the rows overflow, only the part of the extra not already
                                // overflowed is kept, so with an extra of 0 the spacer is 0.
                                int residue = size - parentHeight;
                                if (residue < itemHeight) {
                                    int margin =itemHeight-residue;
                                    if(parentTop!=0) {
                                        margin = margin - AndroidUtilities.statusBarHeight;
                                        if (margin < 0) {
                                            margin = 0;
                                        }
                                    }
                                    parentHeight = margin;
                                } else {
                                    parentHeight = 0;
                                }
                            }
                        }
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), parentHeight);

                    }
                };
                break;
            }
            case TYPE_RECOMMEND:{
                view = new ChatRecommendFriendView(context);
                view.setBackgroundColor( Theme.getColor("key_recommend_friends_dialog_item_bg"));
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                break;
            }
         }

        return new ItemHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if (view instanceof DialogCell) {
            DialogCell cell = (DialogCell) view;
            cell.setReordering(reordering, false);
            cell.setPosition(getDataPosition(holder.getAdapterPosition()));
            cell.updateDialogIfChanged();
        }
    }

    /**
     * Plain holder; all row state lives in the item views.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
