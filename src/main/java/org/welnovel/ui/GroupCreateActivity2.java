/*
 * Collects a name, optional avatar, tags, location or game type and auto-delete time for a new
 * group, then creates it with members chosen on an earlier screen. Those user and channel ids
 * arrive in the arguments and are listed under a member-count header. A done tap either calls
 * createChat at once or, while a picked avatar is still pending, sets pendingCreate so that
 * PhotoUploadCallback creates the chat after PhotoUploadTask's file-reference load. The
 * chatDidCreated and chatDidFailCreate notifications then open the new chat and upload its photo,
 * or unlock the form for another try. Observers added in onFragmentCreate are removed in
 * onFragmentDestroy, which also cancels a request still running.
 */
package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.ptcells.UserCell;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.AvatarPicker;
import org.welnovel.ui.components.SelfDestructDialog;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.RadialProgressView2;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.ListItemSpacing;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.ui.MomentLocationActivity;
import org.welnovel.ui.myviews.SmsVerifyDialog;
import org.welnovel.ui.myviews.TagSelectView;

import androidx.annotation.NonNull;

public class GroupCreateActivity2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, AvatarPicker.AvatarPickerDelegate {

    EditTextBoldCursor nameField;

    BackupImageView avatarView;

    private View doneContainer;
    private TextView doneTextView;
    private RecyclerView membersList;

    private RadialProgressView2 progressView;
    private AnimatorSet animatorSet;

    /**
     * Preview location of the picked avatar. PhotoUploadCallback.onResult sets it together with
     * photoFile, and the delete option clears both. It also decides whether the avatar dialog
     * offers the delete entry.
     */
    TLRPC.FileLocation chatPhoto;
    /**
     * File uploaded as the chat photo once chatDidCreated reports the new chat id. It stays null
     * when no avatar was picked or the avatar was deleted.
     */
    TLRPC.FileRef photoFile;

    AvatarDrawable avatarDrawable;
    private AvatarPicker imagePicker = new AvatarPicker();
    /**
     * Set when done is tapped while imagePicker.pendingFile is non-null.
     * PhotoUploadCallback.onResult then calls createChatAfterPhoto, and this screen does not call
     * createChat itself.
     */
    boolean pendingCreate;
    /**
     * Holds a name restored by onRestoreState before nameField exists. createView copies it into
     * the field and clears it, so it is applied only once.
     */
    private String pendingName;

    /**
     * Auto-delete time in seconds, where 0 means off. It starts from the user's configured minutes
     * times 60, so 5 minutes gives 300, and it is sent to createChat.
     */
    private int autoDeleteSeconds;
    /**
     * Id of the running createChat request, 0 when none. Both result notifications reset it, and
     * onFragmentDestroy cancels it while it is non-zero.
     */
    private int requestId;

    private Boolean gameGroup;

    /**
     * Read from the arguments with default 0. It picks the name hint and is passed to createChat.
     * The done handler overwrites it with 5 for super or game groups, so a retry after a failure
     * also sends 5.
     */
    int chatType = 0;
    private static final int DEFAULT_TYPE = 1;
    private boolean superGroup;
    private String gameType;

    /**
     * Both id lists are non-null after onFragmentCreate. MembersAdapter reads them directly for
     * its count and rows.
     */
    ArrayList<Integer> selectedUserIds;
    ArrayList<Integer> selectedChannelIds;
    /**
     * True from a valid done tap until chatDidFailCreate, so repeated taps send no second request.
     */
    private boolean creating;

    private MembersAdapter membersAdapter;
    private ArrayList<Integer> tags;    //选中标签ID
    /**
     * Chosen place, or an EmptyChatLocation when the picker returns none. It stays null if the
     * location row was never used and is sent to createChat as is.
     */
    private TLRPC.ChatLocation groupPlace;

    private SettingsRow locationRow;
    private SettingsRow autoDeleteRow;
    private SettingsRow groupTagRow;

    private SmsVerifyDialog tagDialog;

    /**
     * IsSuperGroup and IsGameGroup become false when absent, because getBoolean defaults to false.
     * gameType defaults to an empty string, which the game-type row shows as Unbound.
     */
    public GroupCreateActivity2(Bundle args) {
        super(args);
        chatType = args.getInt("chatType", 0);
        superGroup = args.getBoolean("IsSuperGroup");
        gameGroup = args.getBoolean("IsGameGroup");
        gameType = args.getString("gameType", "");
        avatarDrawable = new AvatarDrawable();
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Forwards camera and gallery results to the picker. The picker later calls
        // onAvatarSelected.
        imagePicker.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidFailCreate);
        imagePicker.delegate = this;
        imagePicker.parentFragment = this;
        // Missing lists become empty so that the adapter's count and the createChat call never see
        // null.
        selectedUserIds = getArguments().getIntegerArrayList("result");
        if (selectedUserIds == null) {
            selectedUserIds = new ArrayList<>();
        }
        selectedChannelIds = getArguments().getIntegerArrayList("resultGroup");
        if (selectedChannelIds == null) {
            selectedChannelIds = new ArrayList<>();
        }
        // The stored setting is in minutes and this screen works in seconds. For example, 10
        // minutes becomes 600.
        autoDeleteSeconds = getUserConfig().getAutoDeleteMinutes()*60;
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidFailCreate);
        imagePicker.onDestroy();
        // Cancels a createChat request still in flight, so its answer does not reach a destroyed
        // screen.
        if (requestId != 0) {
            getConnectionsManager().cancelRequest(requestId, true);
        }
    }

    @Override
    public void onAvatarSelected(final TLRPC.FileRef file,final TLRPC.PhotoSize small,final TLRPC.PhotoSize big) {
        // The file-reference load runs off the UI thread. Its result comes back through
        // PhotoUploadCallback, which sets chatPhoto and photoFile.
        AndroidUtilities.runOnBackgroundThread(new PhotoUploadTask(this,file,small));
    }


    @Override
    @SuppressLint("SetTextI18n")
    public View createView(Context context) {
        int geoGroupCountLimit = getMessagesController().getGeoGroupCountLimit();
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackButtonEnabled(true);
        actionBar.setTitle(LocaleController.getString("NewGroup", R.string.NewGroup));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen. DEFAULT_TYPE is the done item that menu.addItem
                // registers below.
                if (id == -1) {
                    finishFragment();
                } else if (id == DEFAULT_TYPE) {
                    if (creating) {
                        return;
                    }
                    // An empty name sends nothing. The phone vibrates for 200 ms and the field
                    // shakes instead.
                    if (nameField.length() == 0) {
                        Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(200);
                        }
                        AndroidUtilities.shakeView(nameField, 2, 0);
                        return;
                    }
                    creating = true;
                    AndroidUtilities.hideKeyboard(nameField);
                    // The field stays disabled while the request runs, and chatDidFailCreate
                    // re-enables it. A deferred create through pendingCreate does not show the
                    // progress view.
                    nameField.setEnabled(false);
                    // A picked avatar is still being processed, so creation waits for
                    // PhotoUploadCallback.onResult, which then calls createChatAfterPhoto.
                    if (imagePicker.pendingFile != null) {
                        pendingCreate = true;
                    } else {
                        setProgressVisible(true);
                        if (superGroup || gameGroup) {
                            chatType = 5;
                        }
                        // The returned id is kept so that onFragmentDestroy can cancel the
                        // request. The result arrives through the chatDidCreated or
                        // chatDidFailCreate notification, not a return value.
                        requestId = getMessagesController().createChat(nameField.getText().toString(), selectedUserIds, selectedChannelIds, null, chatType,
                                GroupCreateActivity2.this,tags,groupPlace, autoDeleteSeconds);
                    }
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        FrameLayout doneLayout = new FrameLayout(context);
        // The done item is 56 dp wide. The text and the progress spinner share this frame and
        // cross-fade in setProgressVisible.
        doneLayout.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        doneTextView = new TextView(context);
        doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        doneTextView.setText(LocaleController.getString("Done2", R.string.Done2));
        doneTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        doneTextView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        doneTextView.setTag(1);
        doneTextView.setGravity(Gravity.CENTER);
        doneLayout.addView(doneTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        progressView = new RadialProgressView2(context,1);
        doneLayout.addView(progressView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
        // The spinner starts hidden and becomes visible only through setProgressVisible(true).
        progressView.setVisibility(View.INVISIBLE);
        doneContainer = menu.addItem(DEFAULT_TYPE, doneLayout);

        fragmentView = new LinearLayout(context) {
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                return super.drawChild(canvas, child, drawingTime);
            }
        };
        LinearLayout linearLayout = (LinearLayout) fragmentView;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));

        // A white strip holding the avatar and the name field sits on top of the section-coloured
        // root.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        linearLayout.addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(32));
        avatarDrawable.setInfo(5, null, null, chatType == 1);
        avatarView.setImageDrawable2(avatarDrawable);
        // The avatar is 57 dp and mirrors its margins in right-to-left layouts: 20 dp from the
        // left in LTR, 11 dp from the right in RTL.
        frameLayout.addView(avatarView, LayoutHelper.createFrame(57, 57, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 20, 16, LocaleController.isRTL ? 11 : 0, 16));
        avatarDrawable.setDrawPhotoIcon(true);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentActivity() == null) {
                    return;
                }
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                // The delete entry appears only while chatPhoto is set. The list indices are
                // therefore 0 for camera, 1 for gallery and 2 for delete.
                builder.setItems(chatPhoto != null ? new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley), LocaleController.getString("DeletePhoto", R.string.DeletePhoto)} : new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            imagePicker.openCamera();
                        } else if (i == 1) {
                            imagePicker.openGallery();
                        } else if (i == 2) {
                            // Clearing photoFile as well means chatDidCreated uploads no photo.
                            // The preview gets a null location, with avatarDrawable as the thumb.
                            chatPhoto = null;
                            photoFile = null;
                            avatarView.setImageWithThumb(chatPhoto,"50_50",avatarDrawable);
                        }
                    }
                });
                showDialog(builder.create());
            }
        });

        nameField = new EditTextBoldCursor(context);
        nameField.setHint(LocaleController.getString(chatType == 0 ? "EnterGroupNamePlaceholder" : "EnterListName", chatType == 0 ? R.string.EnterGroupNamePlaceholder : R.string.EnterListName));
        // Applies a name restored before this view existed, then clears it so that a later
        // createView does not apply it again.
        if (pendingName != null) {
            nameField.setText(pendingName);
            pendingName = null;
        }
        nameField.setMaxLines(4);
        nameField.setGravity((!LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
        nameField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameField.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setPadding(0, 0, 0, AndroidUtilities.dp(5));
        // Names are capped at 32 characters.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        nameField.setLineColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameField.setCursorWidth(AndroidUtilities.dp(20));
        nameField.setCursorWidth(1.5f);
        // The 96 dp start margin leaves room for the 57 dp avatar and its 20 dp margin.
        frameLayout.addView(nameField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 16 : 96, 0, LocaleController.isRTL ? 96 : 16, 0));
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // strip leading spaces from the group name
                if(s.toString().startsWith(" ")){
                    for(int i=0;i<s.length();i++){
                        if(s.toString().startsWith(" ")){
                            s.delete(0,1);
                        }else{
                            break;
                        }
                    }
                    // Setting the text runs this watcher again. Because the leading spaces were
                    // removed, the startsWith check fails on that pass and no further re-entry
                    // follows.
                    nameField.setText(s);
                }
                // The placeholder avatar is rebuilt from the current name, or from null when the
                // field is empty, and then redrawn.
                avatarDrawable.setInfo(5, nameField.length() > 0 ? nameField.getText().toString() : null, null, false);
                avatarView.invalidate();
            }
        });

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        //设置群标签
        groupTagRow = new SettingsRow(context,0);
        groupTagRow.setTitle(LocaleController.getString("SetGroupTag", R.string.SetGroupTag));
        // Tags set through setTags before the view was built are shown here.
        if(tags != null && !tags.isEmpty()){
            groupTagRow.setValueWithArrow(ChatObject.getTagsString(tags));
        }
        // Game groups hide the tag arrow, and the row's click handler returns early for them.
        if (gameGroup) {
            groupTagRow.arrowView.setVisibility(View.GONE);
        }

        View lineView = new View(context);
        lineView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));

        //设置群位置 | 游戏类型
        locationRow = new SettingsRow(context,1);
        // For game groups this row shows the game type instead of a location, and its click
        // handler opens nothing.
        if (gameGroup) {
            locationRow.setTitle(LocaleController.getString("SetGameType", R.string.SetGameType));
            locationRow.setValue(gameType.isEmpty()?LocaleController.getString("Unbound", R.string.Unbound):gameType);
        } else {
            locationRow.setTitle(LocaleController.getString("SetGroupLocation", R.string.SetGroupLocation));
            // With no positive limit, the location row shows no value.
            if (geoGroupCountLimit > 0) {
                locationRow.setValue(LocaleController.getStringWithCount("GetGeoGroupCountLimit",R.string.GetGeoGroupCountLimit, geoGroupCountLimit));
            }
        }

        //阅后即焚
        autoDeleteRow = new SettingsRow(context,1);
        autoDeleteRow.setTitle(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages));
        autoDeleteRow.setValue(
                autoDeleteSeconds > 0
                        ? LocaleController.formatTTLString(autoDeleteSeconds,false)
                        : LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
        );

        //初始化弹框
        tagDialog = new SmsVerifyDialog(context,this);

        setupClickListeners();

        ll.addView(groupTagRow,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,50,Gravity.LEFT,0,0,0,0));
        // A 0.5 dp divider between the tag and location rows, inset 20 dp from the left.
        ll.addView(lineView,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,.5f,Gravity.LEFT,20,0,0,0));
        ll.addView(locationRow,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,50,Gravity.LEFT,0,0,0,0));
        ll.addView(autoDeleteRow,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,50,Gravity.LEFT,0,0,0,0));

        linearLayout.addView(ll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.WRAP_CONTENT, Gravity.LEFT,0,15,0,0));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // The list holds a header row followed by one row per selected user and then per selected
        // channel.
        membersList = new RecyclerListView(context, null, null);
        membersList.setAdapter(membersAdapter = new MembersAdapter(context));
        membersList.setLayoutManager(layoutManager);
        membersList.setVerticalScrollBarEnabled(false);
        membersList.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        membersList.addItemDecoration(new ListItemSpacing());
        linearLayout.addView(membersList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,Gravity.LEFT,0,15,0,0));
        membersList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. The keyboard closes as soon as
                // the user starts dragging the list.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(nameField);
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (membersAdapter != null) {
            // Rebinding on return picks up user or chat data that changed while another screen was
            // shown.
            membersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        // Focus and the keyboard go to the name field only after an opening transition, not after
        // a back navigation.
        if (isOpen) {
            nameField.requestFocus();
            AndroidUtilities.showKeyboard(nameField);
        }
    }

    @Override
    public void onRestoreState(Bundle args) {
        if (imagePicker != null) {
            // Restores the camera output path, so a photo taken after the screen was recreated can
            // still be found.
            imagePicker.currentPicturePath = args.getString("path");
        }
        String nameText = args.getString("nameTextView");
        if (nameText != null) {
            // Before createView the field does not exist yet, so the name waits in pendingName.
            if (nameField != null) {
                nameField.setText(nameText);
            } else {
                pendingName = nameText;
            }
        }
    }

    @Override
    public void onSaveState(Bundle args) {
        if (imagePicker != null) {
            String path = imagePicker.currentPicturePath;
            // Nothing is saved for a missing path or an empty name, and onRestoreState then leaves
            // those values untouched.
            if (path != null) {
                args.putString("path", path);
            }
        }
        if (nameField != null) {
            String text = nameField.getText().toString();
            if (text != null && text.length() != 0) {
                args.putString("nameTextView", text);
            }
        }
    }

    /**
     * Can run before or after createView. The value is always stored, and the row shows the
     * address only if it exists.
     */
    public void setLocation(TLRPC.ChatLocation groupPlace) {
        this.groupPlace = groupPlace;
        String address = ChatObject.getLocationAddress(groupPlace);
        if(locationRow != null){
            locationRow.setValueWithArrow(address);
        }
    }

    /**
     * Like setLocation, this stores the tags even before the row exists, and createView shows them
     * later.
     */
    public void setTags(ArrayList<Integer> tagFields) {
        this.tags = tagFields;
        if(groupTagRow != null){
            String tags = ChatObject.getTagsString(tagFields);
            groupTagRow.setValueWithArrow(tags);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            if (membersList == null) {
                return;
            }
            // Bits 1, 2 and 4 of the mask refresh only the UserCells currently on screen. Rows
            // scrolled off get fresh data when they are bound again.
            int mask = (Integer) args[0];
            if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                int count = membersList.getChildCount();
                for (int a = 0; a < count; a++) {
                    View child = membersList.getChildAt(a);
                    if (child instanceof UserCell) {
                        ((UserCell) child).update(mask);
                    }
                }
            }
        } else if (id == NotificationCenter.chatDidFailCreate) {
            // Failure clears the request id and the creating flag, hides the spinner and unlocks
            // the name field, so done can be tapped again.
            requestId = 0;
            creating = false;
            setProgressVisible(false);
            if (nameField != null) {
                nameField.setEnabled(true);
            }
        } else if (id == NotificationCenter.chatDidCreated) {
            requestId = 0;
            final int chat_id = (Integer) args[0];
            // Other chat screens are asked to close before the new chat is shown in place of this
            // screen.
            getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            Bundle args2 = new Bundle();
            args2.putInt("chat_id", chat_id);
            presentFragment(new ChatActivity(args2), true);
            // The photo is uploaded only now, because it needs the id of the chat just created.
            if (photoFile != null) {
                getMessagesController().uploadChatPhoto(chat_id, photoFile);
            }
        }
    }

    /** Shows the rows' current values again (the auto-delete time, "off" at 0). */
    private void refreshRows() {
        if (autoDeleteRow != null) {
            autoDeleteRow.setValue(autoDeleteSeconds > 0
                    ? LocaleController.formatTTLString(autoDeleteSeconds, false)
                    : LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff));
        }
    }

    private void setProgressVisible(final boolean value) {
        // Returns early before createView has built the done item.
        if(doneContainer==null){
            return;
        }
        if (animatorSet != null) {
            // Cancelling the old set triggers its cancel listener while animatorSet still refers
            // to it, which nulls the field. Its end callback then sees a mismatch and hides
            // nothing, so only the newest set changes visibility.
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        if (value) {
            progressView.setVisibility(View.VISIBLE);
            // The done item stays disabled until the spinner is hidden again, which blocks taps
            // during the request.
            doneContainer.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneTextView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneTextView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneTextView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 1.0f));
        } else {
            // The view that fades in is made visible first. The one fading out is hidden only in
            // onAnimationEnd, after the 150 ms animation.
            doneTextView.setVisibility(View.VISIBLE);
            doneContainer.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(progressView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneTextView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneTextView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneTextView, "alpha", 1.0f));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the set that is still current may hide a view. A stale set could otherwise
                // hide the view a newer animation is showing.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!value) {
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        doneTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // After an avatar colour changes, the visible member cells and the name placeholder avatar
        // are redrawn with the new colours.
        ThemeDescription.ThemeDescriptionDelegate cellDelegate = new ThemeDescription.ThemeDescriptionDelegate() {
            @Override
            public void didSetColor(String key, int color) {
                int count = membersList.getChildCount();
                for (int a = 0; a < count; a++) {
                    View child = membersList.getChildAt(a);
                    if (child instanceof UserCell) {
                        ((UserCell) child).update(0);
                    }
                }

                avatarDrawable.setInfo(5, nameField.length() > 0 ? nameField.getText().toString() : null, null, false);
                avatarView.invalidate();
            }
        };

        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_LISTGLOW, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLETEXT, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(membersList, ThemeDescription.FLAG_LISTSELECTOR, null, null, null, null, "listSelectorSDK21"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollActive"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollInactive"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollText"),
                new ThemeDescription(membersList, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),

                new ThemeDescription(nameField, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(nameField, ThemeDescription.FLAG_HINTTEXT, null, null, null, null, "groupcreate_hintText"),
                new ThemeDescription(nameField, ThemeDescription.FLAG_CURSOR, null, null, null, null, "groupcreate_cursor"),
                new ThemeDescription(nameField, ThemeDescription.FLAG_INPUTFIELD, null, null, null, null, "windowBackgroundWhiteInputField"),
                new ThemeDescription(nameField, ThemeDescription.FLAG_INPUTFIELD | ThemeDescription.FLAG_ACTIVATED, null, null, null, null, "windowBackgroundWhiteInputFieldActivated"),

                new ThemeDescription(membersList, ThemeDescription.FLAG_SECTIONS, new Class[]{HeaderCell.class}, null, null, null, "graySection"),
                new ThemeDescription(membersList, 0, new Class[]{HeaderCell.class}, new String[]{"drawable"}, null, null, null, "groupcreate_sectionShadow"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null, "groupcreate_sectionText"),

                new ThemeDescription(membersList, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{UserCell.class}, new String[]{"textView"}, null, null, null, "groupcreate_sectionText"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_CHECKTAG, new Class[]{UserCell.class}, new String[]{"statusTextView"}, null, null, null, "groupcreate_onlineText"),
                new ThemeDescription(membersList, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_CHECKTAG, new Class[]{UserCell.class}, new String[]{"statusTextView"}, null, null, null, "groupcreate_offlineText"),
                new ThemeDescription(membersList, 0, new Class[]{UserCell.class}, null, new Drawable[]{Theme.avatarPhotoDrawable, Theme.avatarBroadcastDrawable, Theme.avatarSavedDrawable}, cellDelegate, "avatar_text"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink"),

                new ThemeDescription(progressView, 0, null, null, null, null, "contextProgressInner2"),
                new ThemeDescription(progressView, 0, null, null, null, null, "contextProgressOuter2"),

                new ThemeDescription(nameField, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(nameField, ThemeDescription.FLAG_HINTTEXT, null, null, null, null, "windowBackgroundWhiteHintText"),
        };
    }

    /**
     * A single-line row with a title on the left (weight 0.9) and a value area (weight 1). An
     * arrow follows the value. Type 0 draws the value as a small chip with a rounded tag
     * background, 21 dp high. Other types draw plain 15 sp text. The value and arrow start hidden
     * and appear once a non-empty value is set.
     */
    private class SettingsRow extends LinearLayout {
        private TextView titleView;
        private TextView valueView;
        private ImageView arrowView;

        public SettingsRow(@androidx.annotation.NonNull Context context,int type) {
            super(context);
            setBackground(Theme.getSelectorDrawable());
            setPadding(0,0, AndroidUtilities.dp(6),0);
            setOrientation(LinearLayout.HORIZONTAL);

            titleView = new TextView(context);
            titleView.setTextSize(15f);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setMaxLines(1);
            titleView.setPadding(AndroidUtilities.dp(20),0,0,0);
            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            addView(titleView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT,.9f));

            FrameLayout layout = new FrameLayout(context);
            addView(layout,LayoutHelper.createLinear(0,LayoutHelper.MATCH_PARENT,1f, Gravity.CENTER_VERTICAL));

            valueView = new TextView(context);
            valueView.setGravity(Gravity.CENTER);
            if(type == 0){
                valueView.setTextSize(11f);
                valueView.setTextColor(Theme.getColor("mainColor"));
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(AndroidUtilities.dp(2));
                drawable.setColor(Theme.getColor("key_chat_tag_background"));
                valueView.setBackground(drawable);
                layout.addView(valueView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,21, Gravity.END | Gravity.CENTER_VERTICAL ));
            } else{
                valueView.setTextSize(15f);
                valueView.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"));
                layout.addView(valueView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL ));
            }
            valueView.setPadding(AndroidUtilities.dp(7),0,AndroidUtilities.dp(7),0);
            valueView.setMaxLines(1);
            valueView.setVisibility(GONE);

            arrowView = new ImageView(context);
            arrowView.setColorFilter(Theme.getColor("mainColor"));
            arrowView.setImageResource(R.drawable.btn_tag_pull);
            arrowView.setVisibility(GONE);
            addView(arrowView,LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,0,0,5,0));
        }

        public void setTitle(String title){
            titleView.setText(title);
        }

        /**
         * An empty string hides both the value and the arrow. The value must not be null, since
         * isEmpty is called on it.
         */
        public void setValueWithArrow(String value){
            if(value.isEmpty()){
                valueView.setVisibility(GONE);
                arrowView.setVisibility(GONE);
            } else {
                valueView.setVisibility(VISIBLE);
                arrowView.setVisibility(VISIBLE);
                valueView.setText(value);
            }
        }

        /**
         * Unlike setValueWithArrow, this never changes the arrow's visibility.
         */
        public void setValue(String value){
            if(value.isEmpty()){
                valueView.setVisibility(GONE);
            } else {
                valueView.setVisibility(VISIBLE);
                valueView.setText(value);
            }
        }
    }

    /**
     * Position 0 is the header, followed by the users and then the channels. With 2 users and 1
     * channel the count is 4: positions 1 and 2 are users and position 3 is channel index 0.
     */
    public class MembersAdapter extends RecyclerListView.SelectionAdapter {
        private final int headerHeight = AndroidUtilities.dp(20);
        private Context mContext;

        public MembersAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // No member row reacts to taps.
            return false;
        }

        @Override
        public int getItemCount() {
            return selectedUserIds.size() + selectedChannelIds.size() + 1;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            switch (holder.getItemViewType()) {
                case 1: {
                    UserCell userCell = (UserCell) holder.itemView;
                    TLRPC.Chat chat;
                    // Position i maps to user index i - 1. Past the users, it maps to channel
                    // index i - 1 minus the user count.
                    if (i - 1 < selectedUserIds.size()) {
                        userCell.setData(getMessagesController().getUser(selectedUserIds.get(i - 1)), null, null, 0);
                    } else if (i - 1 - selectedUserIds.size() < selectedChannelIds.size()) {
                        // Channel entries are looked up with the negated stored id. The row shows
                        // the chat title and its participant count followed by a localized label.
                        chat = getMessagesController().getChat(-selectedChannelIds.get(i - 1 - selectedUserIds.size()));
                        String text = chat.participants_count + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount);
                        userCell.setData(chat, chat.title, text, 0);
                    }
                    break;
                }
                case 0: {
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    ViewGroup.LayoutParams params = headerCell.getLayoutParams();
                    if (params != null) {
                        params.height = headerHeight;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        headerCell.setLayoutParams(params);
                    }
                    int chatCount = 0;
                    // The header total adds each channel's participant count to the number of
                    // users. For example, 2 users and one channel of 30 give 32.
                    for (int a = 0; a < selectedChannelIds.size(); a++) {
                        TLRPC.Chat chat = getMessagesController().getChat(-selectedChannelIds.get(a));
                        chatCount += chat.participants_count;
                    }
                    headerCell.setText(LocaleController.formatPluralString("Members", selectedUserIds.size() + chatCount));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new HeaderCell(mContext);
                    break;
                default:
                    view = new UserCell(mContext, false);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 1) {
                UserCell userCell = (UserCell) holder.itemView;
                // Releases the cell's resources when a member row leaves the screen.
                userCell.recycle();
            }
        }
    }

    /**
     * Must run after the three rows and tagDialog exist, since it attaches listeners to each of
     * them.
     */
    private void setupClickListeners() {
        groupTagRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameGroup) {
                    return;
                }
                tagDialog.show();
            }
        });

        locationRow.setOnClickListener(new View.OnClickListener() {
            private void onLocationSelected(MomentLocationActivity activity, MomentLocationActivity.LocationInfo location) {
                TLRPC.ChatLocation chatLocation = null;
                // A null result from the picker becomes an EmptyChatLocation, so the row and
                // groupPlace still get a value. Otherwise the name, address and coordinates are
                // copied into a VenueAddress.
                if (location == null) {
                    chatLocation = new TLRPC.EmptyChatLocation();
                } else {
                    chatLocation = new TlTypes.VenueAddress();
                    chatLocation.address = location.address;
                    chatLocation.name = location.name;
                    chatLocation._long = location.lng;
                    chatLocation.lat = location.lat;
                }
                setLocation(chatLocation);
                // The picker is closed here, because finishAfterSelect is passed as false below.
                activity.finishFragment();
            }

            @Override
            public void onClick(View v) {
                // 3 means the connection is established
                if (getConnectionsManager().getConnectionState() != 3) {
                    AndroidUtilities.showToast(LocaleController.getString("InternetError", R.string.InternetError));
                    return;
                }
                // The connection check runs first, so game groups also see the network toast when
                // offline.
                if (gameGroup) {
                    return;
                }
                MomentLocationActivity activity = new MomentLocationActivity(null);
                Bundle args = new Bundle();
                args.putBoolean("finishAfterSelect", false);
                args.putBoolean("finishedAfterChatCreated", true);
                activity.setArguments(args);
                activity.locationDelegate = (location) -> onLocationSelected(activity,location);
                presentFragment(activity);
            }
        });

        autoDeleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current time in minutes, and the chosen value is
                // multiplied by 60 to store seconds. For example, 10 becomes 600.
                showDialog(SelfDestructDialog.createDialog(getContext(),  autoDeleteSeconds/60, new SelfDestructDialog.SelfDestructDialogListener() {
                    @Override
                    public void onTimerSelected(int seconds) {
                        autoDeleteSeconds = seconds*60;
                        autoDeleteRow.setValue(LocaleController.formatSelfDestructTime(autoDeleteSeconds));
                        // refreshRows then rewrites the row with formatTTLString, or with the off
                        // text at 0, so that is the text left showing.
                        refreshRows();
                    }

                    @Override
                    public void onClose() {
                        refreshRows();
                    }
                }).create());
            }
        });

        tagDialog.setDelegate(new TagSelectView.SelectionCallback() {
            @Override
            public void onSelectionChanged(@NonNull ArrayList<Integer> tags) {
                // A confirmed selection replaces the stored tags, updates the tag row and closes
                // the dialog.
                setTags(tags);
                tagDialog.dismiss();
            }

            @Override
            public void dismiss() {
                tagDialog.dismiss();
            }
        });
    }
}
