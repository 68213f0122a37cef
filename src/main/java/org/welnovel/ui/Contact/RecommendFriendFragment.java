/*
 * Shows a screen of recommended friends fetched from the server, where each entry can be opened as
 * a profile, sent a contact request or removed. onFragmentCreate requests the list and, while
 * guidance step 7 is pending, also the guidance status. Responses move to the UI thread before
 * they touch the users list or the adapter. createView builds a RecyclerView with an empty view
 * layered over it, and the adapter shows or hides that view from the item count. A
 * recommendFriendsChanged notification reloads the whole list, while a successful delete removes
 * just the one entry.
 */
package org.welnovel.ui.Contact;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.NotificationSwitches;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.chat.UserProfileActivity;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.userguidance.UserGuidance;
import ui.friends.RecommendFriendView;
import org.welnovel.tgnet.ApiTypes;

public class RecommendFriendFragment extends BaseFragment implements
        NotificationCenter.NotificationCenterDelegate {

    /**
     * Backing list for the adapter. It is changed only on the UI thread, by applyUsers and
     * onDeleteResponse.
     */
    private final ArrayList<ApiTypes.FriendInfo> users = new ArrayList<>();
    private RecommendAdapter adapter;
    /**
     * Holds whichever row view was created or bound most recently. Each row's listeners are set on
     * the holder's own view, not through this field.
     */
    private RecommendFriendView contactItemView;
    /**
     * The entry last opened or last sent for deletion, set by openProfile and deleteContact.
     */
    private ApiTypes.FriendInfo selectedUser;
    private ApiTypes.UserGuidanceInfo guidanceInfo;

    /**
     * Closes the dialog; the button index is ignored.
     */
    public static void onDialogDismissClick(DialogInterface di, int index){
        di.dismiss();
    }

    private void loadGuidance(final NotificationCallback callback){

        final ApiTypes.GuidanceRequest request = new ApiTypes.GuidanceRequest();
        // Type 7 matches guidance step 7, which onFragmentCreate checks before calling this.
        request.type = 7;

        final int reqId = getConnectionsManager().sendRequest(request, (response, error) -> onGuidanceResponse(callback, response, error));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void onGuidanceResponse(NotificationCallback callback, TlObject response, TLRPC.TL_error error){
        AndroidUtilities.runOnUIThread(() -> applyGuidance(response, error, callback));
    }

    private void applyGuidance(TlObject response, TLRPC.TL_error error, NotificationCallback callback){
        // On an error or an empty response the callback is never called, so neither the tip nor
        // markStepDone happens on that attempt.
        if (null != response && null == error){
            guidanceInfo = (ApiTypes.UserGuidanceInfo) response;
            callback.onResult();
        }
    }

    private void loadRecommendUsers(){
        final ApiTypes.HashPageRequest request = new ApiTypes.HashPageRequest();
        // Each load asks for page 1 with hash 0 and type 1; nothing here requests later pages.
        request.page = 1;
        request.hash = 0;
        request.type = 1;

        final int reqId = getConnectionsManager().sendRequest(request, this::onUsersResponse);
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void onUsersResponse(TlObject response, TLRPC.TL_error error){
        AndroidUtilities.runOnUIThread(() -> applyUsers(response, error));
    }

    private void applyUsers(TlObject response, TLRPC.TL_error error){
        if(null != response && null == error){
            // The list is replaced only on success. On failure the old entries stay, but the
            // adapter is still refreshed below.
            users.clear();
            final ApiTypes.RecommendFriends recommend = (ApiTypes.RecommendFriends) response;
            users.addAll(recommend.infos);
        }

        if(null != adapter){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate(){
        loadRecommendUsers();

        // Guidance is fetched only while step (7, 1) is pending. A status of 1 just marks the step
        // done, and any other status shows the tip dialog.
        if(UserGuidance.isStepPending(7, 1)){

            loadGuidance(new NotificationCallback() {
                @Override
                public void onResult(Object... args){
                    if(null != guidanceInfo){
                        if(guidanceInfo.guidanceStatus == 1){
                            UserGuidance.markStepDone(7, 1);
                        }else{
                            showRecommendTip();
                        }
                    }
                }
            });
        }

        // The observer is removed in onFragmentDestroy before super runs, so notifications stop
        // along with the fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.recommendFriendsChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy(){
        getNotificationCenter().removeObserver(this, NotificationCenter.recommendFriendsChanged);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context){
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("RecommendFriend",
                R.string.RecommendFriend));
        actionBar.setCastShadows(true);
        actionBar.setBackgroundColor(Theme.getColor("key_recommend_friends_action_bar_bg"));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener(){
            @Override
            public void onItemClick(int id){
                // The id -1 is handled as back and closes this fragment.
                if(id == -1){
                    finishFragment();
                }
            }
        });

        final FrameLayout root = new FrameLayout(context);

        final RecyclerView listContainer = new RecyclerView(context);
        listContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listContainer.setLayoutManager(new LinearLayoutManager(context));
        listContainer.setAdapter(adapter = new RecommendAdapter(context));
        root.addView(listContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.TOP, 0, 0, 0, 0));

        final EmptyView emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(LocaleController.getString("NoRecommendFriend",
                R.string.NoRecommendFriend));
        emptyView.setBackgroundColor(Theme.getColor("key_recommend_friends_bg"));

        // Added after the list, so inside the FrameLayout the empty view lies on top of the
        // RecyclerView whenever it is visible.
        root.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.TOP, 0, 0, 0, 0));
        // Handing the view to the adapter lets getItemCount toggle it; it stays GONE until a count
        // is first read.
        adapter.setEmptyView(emptyView);

        fragmentView = root;
        return root;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void didReceivedNotification(int id, final int account, Object... args){
        // Any change notice reloads the first page, which replaces the current list.
        if(id == NotificationCenter.recommendFriendsChanged){
            loadRecommendUsers();
        }
    }

    private void showRecommendTip(){
        // The builder needs an activity, so nothing is shown when there is no parent activity.
        if(getParentActivity() == null){
            return;
        }
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("RecommendFriendTipTitle",
                R.string.RecommendFriendTipTitle));

        builder.setMessage(LocaleController.getString("RecommendFriendTip",
                R.string.RecommendFriendTip));

        final SpannableString string = new SpannableString(LocaleController.getString("RecommendFriendTipEnable",
                R.string.RecommendFriendTipEnable));

        // The bold span covers the whole label, from 0 to its length.
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setPositiveButton(string, this::onRecommendEnableClicked);

        builder.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel",
                R.string.RecommendFriendTipCancel), new DismissDialogListener());

        final AlertDialog2 dialog = builder.create();
        // Back presses and outside touches do not close the dialog, so the user has to pick a
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    private void onRecommendEnableClicked(DialogInterface di, int irrelevant){
        // Enabling turns on the friends switch and completes guidance steps 6 and 7, marking each
        // one done and reporting it for the current account.
        NotificationSwitches.getInstance(getCurrentAccount()).setFriendsSwitchEnabled(true);
        UserGuidance.markStepDone(6, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 6);
        UserGuidance.markStepDone(7, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 7);
    }

    /**
     * Closes the dialog; the button index is ignored.
     */
    private static void dismissDialog(DialogInterface di, int index){
        di.dismiss();
    }

    /**
     * Adapter over users with a single view type. Each row's click handlers capture the position
     * it was bound at.
     */
    public class RecommendAdapter extends RecyclerView.Adapter{
        private final Context context;
        private View emptyView;

        public RecommendAdapter(Context context){
            this.context = context;
        }

        private void showUserActionDialog(final int pos){
            if(getParentActivity() == null){
                return;
            }
            // A one-element array lets the dismiss listener, which is created before the request
            // is sent, read the id assigned after it.
            final int[] requestId = {
                    0
            };

            final LottieLoadingDialog dialog = new LottieLoadingDialog(getParentActivity());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface){
                    // Dismissing the dialog, by an outside touch or after an error, cancels the
                    // request by the id stored in requestId.
                    getConnectionsManager().cancelRequest(requestId[0], false);
                    try{
                        // The extra dismiss is wrapped so that any exception it throws is only
                        // logged.
                        dialog.dismiss();
                    }catch(Exception e){
                        FileLog.x(e);
                    }
                }
            });
            dialog.show();

            // The request is built in three layers: the user's id and access hash, an
            // InputUserRequest around them, and the ContactApplyFromRequest that is sent.
            final TLRPC.InputUserLike inputUser = new TLRPC.TL_inputUser();
            inputUser.user_id = users.get(pos).user_id;
            inputUser.access_hash = users.get(pos).access_hash;

            final ApiTypes.InputUserRequest inputUserRequest = new ApiTypes.InputUserRequest();
            inputUserRequest.inputUser = inputUser;

            final ApiTypes.ContactApplyFromRequest contactApplyFromRequest = new ApiTypes.ContactApplyFromRequest();
            contactApplyFromRequest.contactApplyFrom = inputUserRequest;

            requestId[0] = getConnectionsManager().sendRequest(contactApplyFromRequest, (response, error) -> onContactApplySent(contactApplyFromRequest, dialog, response, error));
        }

        private void onContactApplyResult(TLRPC.TL_error error, ApiTypes.ContactApplyFromRequest contactApplyFromRequest, LottieLoadingDialog dialog){
            // On error the loading dialog closes and the error is passed to AlertDialogHelper. On
            // success contactApplySent is posted and dialog.play is called in place of dismiss.
            if(error != null){
                dialog.dismiss();
                AlertDialogHelper.processError(currentAccount, error, null, contactApplyFromRequest, 0);
            }else{
                getNotificationCenter().postNotificationName(NotificationCenter.contactApplySent);
                dialog.play();
            }
        }

        private void onContactApplySent(ApiTypes.ContactApplyFromRequest contactApplyFromRequest, LottieLoadingDialog dialog, TlObject response, TLRPC.TL_error error){
            AndroidUtilities.runOnUIThread(() -> onContactApplyResult(error, contactApplyFromRequest, dialog));
        }

        private void onProfileClick(int pos, View v){
            openProfile(pos);
        }

        private void onMenuClick(int pos, View v){
            showUserActionDialog(pos);
        }

        private void onDeleteClick(int pos, View v){
            deleteContact(pos);
        }

        /**
         * Removes the entry the request was sent for, whatever selectedUser holds by then. It
         * matches by equals, not by position.
         */
        private void onDeleteResponse(TLRPC.TL_error error, ApiTypes.FriendInfo deleted){
            if(null == error){
                users.remove(deleted);
                if(null != adapter){
                    adapter.notifyDataSetChanged();
                }
            }
        }

        private void onDeleteResponseWrapper(TlObject response, TLRPC.TL_error error, ApiTypes.FriendInfo deleted){
            AndroidUtilities.runOnUIThread(() -> onDeleteResponse(error, deleted));
        }

        private void openProfile(int pos){
            // Copies the FriendInfo fields into a TLUser for the profile screen; user_id also goes
            // into the arguments Bundle.
            selectedUser = users.get(pos);
            final TLRPC.User user = new TLRPC.TLUser();
            user.id = selectedUser.user_id;
            user.first_name = selectedUser.first_name;
            user.last_name = selectedUser.last_name;
            user.access_hash = selectedUser.access_hash;
            user.photo = selectedUser.photo;

            Bundle args = new Bundle();
            args.putInt("user_id", selectedUser.user_id);
            final UserProfileActivity activity = new UserProfileActivity(args);
            activity.setUser(user);

            presentFragment(activity);
        }

        private void deleteContact(int pos){
            selectedUser = users.get(pos);
            final ApiTypes.UserIdRequest userIdRequest = new ApiTypes.UserIdRequest();
            userIdRequest.user_id = selectedUser.user_id;
            final ApiTypes.FriendInfo deleted = selectedUser;
            // The position becomes an entry when the request is sent, and the list stays untouched
            // until the server answers.
            getConnectionsManager().sendRequest(userIdRequest, (response, error) -> onDeleteResponseWrapper(response, error, deleted));
        }

        private void updateEmptyView(final int count){
            // The visibility change is posted instead of being applied at once. It uses the count
            // passed in, which was read when getItemCount ran.
            AndroidUtilities.runOnUIThread(new Runnable(){
                @Override
                public void run(){
                    if(emptyView != null){
                        // Zero entries show the empty view over the list; any other count hides
                        // it.
                        if(count == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        public void setEmptyView(View empty){
            this.emptyView = empty;
        }

        @Override
        public int getItemCount(){
            // Every call to this method posts another visibility update.
            updateEmptyView(users.size());
            return users.size();
        }

        @Override
        public int getItemViewType(int position){
            // There is a single view type, so every row is a RecommendFriendView.
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos){
            contactItemView = (RecommendFriendView) holder.itemView;
            contactItemView.bind(users.get(pos));
            // pos is fixed at bind time. After a removal, notifyDataSetChanged rebinds the rows so
            // each listener gets its new position. For example, deleting row 0 of 3 rebinds the
            // two remaining rows at positions 0 and 1.
            contactItemView.setItemClickListener(view -> onProfileClick(pos, view));
            contactItemView.setAddClickListener(view -> onMenuClick(pos, view));
            contactItemView.setRemoveClickListener(view -> onDeleteClick(pos, view));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
            contactItemView = new RecommendFriendView(context);
            View view = contactItemView;
            view.setBackgroundColor(Theme.getColor("key_recommend_friends_bg"));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so rows fill the width and take their
            // height from their content.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(view){
            };
        }
    }

}
