/*
 * Builds the management screen for one group or channel and sends the owner's or admin's edits to
 * the messages controller or the server. When the chat is not cached, onFragmentCreate blocks its
 * own thread on a semaphore until the storage queue loads it, and gives up if it cannot be found.
 * updateRows assigns list positions to the row fields, and ListAdapter and the item click handler
 * both compare positions against those same fields. The three switch toggles flip the UI first,
 * send a request, and repair or refresh state in their result callbacks. Notification callbacks
 * keep chat and chatFull current, and action bar item 1 saves the title, description and avatar.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.StringFormatter;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.GroupInfoView;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.ImageTextLabelCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.AvatarPicker;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.MemberListFragment;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.ui.TowStep.TwoStepPasswordFragment;
import org.welnovel.ui.moment.ui.MomentLocationActivity;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.tgnet.ApiTypes;

public class GroupManageFragment extends BaseFragment
	implements AvatarPicker.AvatarPickerDelegate,NotificationCenter.NotificationCenterDelegate {
	private final static int REQUEST_CODE = 1;

	BackupImageView avatarView;
	private TextView descriptionCounter;
	private TextView titleCounter;
	private LinearLayoutManager layoutManager;
	ListAdapter adapter;
	private RecyclerListView listView;
	private LinearLayout headerLayout;
	private LinearLayout avatarContainer;
	private EditTextBoldCursor titleEdit;
	private EditTextBoldCursor descriptionEdit;
	private FrameLayout descriptionContainer;
	/**
	 * Password state from the transfer request, stored on the UI thread by onTransferCallback
	 * after its salt has been extended.
	 */
	private TLRPC.PasswordState pendingResponse;
	private LoadingView loadingView;
	private View divider;
	TLRPC.Chat chat;
	int chatId;
	/**
	 * File chosen through the avatar picker, set only after its file reference has loaded. Save
	 * uploads it, and the delete option clears it.
	 */
	TLRPC.FileRef pendingAvatarFile;
	/**
	 * Small-size location of the avatar being shown. It is filled from chat.photo when the header
	 * binds and replaced when a new avatar is selected. The delete option nulls it, and it also
	 * decides whether that option is offered.
	 */
	TLRPC.FileLocation avatarLocation;
	private TLRPC.ChatFull chatFull;
	/**
	 * Id of the pending password request, kept so that onBackPressed can cancel it.
	 */
	private int requestId;
	/**
	 * Copied from chat.signatures in onFragmentCreate and compared against it again on save.
	 */
	private boolean signaturesEnabled;
	/**
	 * Size of the list returned by the kicked-filter request, shown in the blocked row through
	 * formatMemberCount.
	 */
	private int participantsCount;
	/**
	 * Mirrors the private-chat switch after the last accepted tap.
	 */
	private boolean privateChat;
	/**
	 * Mirrors the all-banned switch after the last accepted tap. onAllBannedResult resets it to
	 * chat.allBanned when the request fails.
	 */
	private boolean allBannedState;
	/**
	 * Timestamps of the last accepted tap for each switch, used for a 700 ms debounce.
	 */
	private long lastPrivateToggleTime;
	private long lastBannedToggleTime;
	private long lastAdminToggleTime;
	/**
	 * progressShowing marks that save opened the progress dialog while waiting for an avatar, and
	 * onAvatarSelected only touches the dialog when it is set.
	 */
	boolean progressShowing;
	/**
	 * Blocks repeated save taps. It is cleared by the progress dialog's Cancel button or when the
	 * awaited avatar arrives.
	 */
	boolean titleSaving;
	AlertDialog2 progressDialog;
	/**
	 * Members keyed by user id, filled by fillParticipants. A later entry with the same id
	 * overwrites an earlier one.
	 */
	private HashMap<Integer, TLRPC.ChatMember> participantsMap = new HashMap<>();

	AvatarDrawable avatarDrawable = new AvatarDrawable();
	private AvatarPicker photoPicker = new AvatarPicker();
	/**
	 * True when the chat has no username or an empty one. It is recomputed on chatDidUpdate and
	 * selects the label shown in the type row.
	 */
	private boolean isPrivate;
	private boolean publicAllowed = true;
	/**
	 * Each row field holds a list position, or -1 when the row is absent. List positions start at
	 * 0, so a -1 field never matches a position in the adapter or the click handler.
	 */
	private int rowCount = -1;
	private int headerRow = -1;
	private int editInfoRow = -1;
	private int memberManageRow = -1;
	private int tagsRow = -1;
	private int locationRow = -1;
	private int typeRow = -1;
	private int permissionsRow = -1;
	private int blockedRow = -1;
	private int chatAdminRow = -1;
	private int adminsRow = -1;
	private int bannedRow = -1;
	private int privateChatRow = -1;
	private int allBannedRow = -1;
	private int disbandRow = -1;
	private int atallRow = -1;
	private int dataRow = -1;
	private int transferRow = -1;
	private boolean canAdminAtAll = true;
	/**
	 * Recent members, replaced from the network callback in loadParticipants. The admins row
	 * receives the list only once it is non-null.
	 */
	private ArrayList<TLRPC.ChannelParticipant> participants = null;


	/**
	 * Only the chat id is read here, defaulting to 0. The chat object itself is resolved in
	 * onFragmentCreate.
	 */
	public GroupManageFragment(Bundle args) {
		super(args);
		chatId = args.getInt("chat_id", 0);
	}

	private void toggleChatAdmin(SwitchTextCell checkCell) {
		// Drops taps that come within 700 ms of the last accepted one. For example, after a tap at
		// 500 ms, a tap at 1000 ms is ignored and a tap at 1300 ms goes through.
		if (System.currentTimeMillis() - lastAdminToggleTime < 700)
			return;
		lastAdminToggleTime = System.currentTimeMillis();

		boolean oldValue = checkCell.isChecked();
		// The switch and canAdminAtAll flip before the controller call, and nothing here reverts
		// them.
		checkCell.setChecked(canAdminAtAll = !oldValue);

		getMessagesController().setChatAdminAtAll(chatId, !oldValue);
	}

	private void toggleAllBanned(SwitchTextCell checkCell) {
		if (System.currentTimeMillis() - lastBannedToggleTime < 700)
			return;
		lastBannedToggleTime = System.currentTimeMillis();

		// The switch flips at once, but the request and the account config are built from
		// chat.allBanned, the last state the chat object holds. onAllBannedResult restores the UI
		// if the server refuses.
		checkCell.setChecked(allBannedState = !checkCell.isChecked());

		final ApiTypes.ChannelQuietRequest req = new ApiTypes.ChannelQuietRequest();
		req.inputChannel = getMessagesController().getInputChannelForChat(chat);
		req.quiet = !chat.allBanned;

		getAccountConfig().setChannelAllBanned(chat.id, chat.allBanned);
		getConnectionsManager()
			.sendRequest(req, (response, error) -> onAllBannedResult(response, error));
	}

	private void togglePrivateChat(SwitchTextCell checkCell) {
		if (System.currentTimeMillis() - lastPrivateToggleTime < 700) {
			return;
		}
		FileLog.d("setPriveteChat");
		lastPrivateToggleTime = System.currentTimeMillis();
		// Flips optimistically. If the request fails, the switch returns to the server state only
		// when the row is rebound, because onBindViewHolder reads chat.isPrivateChat.
		checkCell.setChecked(privateChat = !checkCell.isChecked());

		final ApiTypes.ChannelMuteRequest req = new ApiTypes.ChannelMuteRequest();
		req.channel = getMessagesController().getInputChannelForChat(chat);
		// The request value is derived from chat.isPrivateChat, not from the switch.
		req.quiet = !chat.isPrivateChat;

		getConnectionsManager()
			.sendRequest(req, (response, error) -> onPrivateChatResult(response, error));
	}

	/**
	 * Assigns consecutive positions in display order. Rows that are skipped keep -1, and any
	 * position that no field claims becomes a spacer through getItemViewType's fallback. For the
	 * creator of a broadcast channel the result is editInfo 0, memberManage 1, admins 2,
	 * permissions 3, blocked 4, type 5, banned 6, privateChat 7, allBanned 8, atall 9, chatAdmin
	 * 10, spacer 11, data 12, transfer 13, spacer 14, disband 15, rowCount 16. For a non-creator
	 * in a non-broadcast chat: editInfo 0, memberManage 1, admins 2, permissions 3, blocked 4,
	 * banned 5, allBanned 6, spacer 7, data 8, rowCount 9.
	 */
	private void updateRows() {
		// headerRow, tagsRow and locationRow are only reset in this method, never assigned a
		// position.
		headerRow = -1;
		tagsRow = -1;
		locationRow = -1;
		typeRow = -1;
		privateChatRow = -1;
		allBannedRow = -1;
		chatAdminRow = -1;
		bannedRow = -1;
		transferRow = -1;
		dataRow = -1;
		disbandRow = -1;
		atallRow = -1;
		rowCount = 0;
		editInfoRow = rowCount++;
		memberManageRow = rowCount++;
		adminsRow = rowCount++;
		permissionsRow = rowCount++;
		blockedRow = rowCount++;
		// The type, transfer and disband rows exist only for the chat creator.
		if (chat.creator) {
			typeRow = rowCount++;
		}
		bannedRow = rowCount++;
		// The private-chat, at-all and chat-admin rows exist only for broadcast channels.
		if (ChatObject.isBroadcastChannel(chat)) {
			privateChatRow = rowCount++;
		}
		allBannedRow = rowCount++;
		if (ChatObject.isBroadcastChannel(chat)) {
			atallRow = rowCount++;
			chatAdminRow = rowCount++;
		}

		// spacer row
		rowCount++;
		dataRow = rowCount++;
		if (chat.creator) {
			transferRow = rowCount++;
			// spacer row
			rowCount++;
			disbandRow = rowCount++;
		}
	}

	/**
	 * Returns true only for a cached user whose first and last names are both null or empty. A
	 * user not in the cache gives false.
	 */
	private boolean hasEmptyName(TLRPC.ChannelParticipant cp) {
		TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(cp.user_id);
		return user!=null && Strings.isNullOrEmpty(user.first_name) && Strings.isNullOrEmpty(user.last_name);
	}

	@Override
	public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
		// The picker handles camera and gallery results and reports the chosen image back through
		// onAvatarSelected.
		photoPicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onBackPressed() {
		// While the transfer request's loading view is visible, Back hides it and cancels the
		// request. It returns false, so the fragment stays open.
		if (loadingView.isLoading()) {
			loadingView.hide();
			getConnectionsManager().cancelRequest(requestId, false);
			return false;
		}
		return super.onBackPressed();
	}

	@Override
	public boolean onFragmentCreate() {
		// When the chat is not in memory, this thread blocks until the storage queue has run
		// loadChatSync, which releases the semaphore.
		chat = getMessagesController().getChat(chatId);
		if (chat == null) {
			final Semaphore semaphore = new Semaphore(0);
			getMessagesStorage()
				.getStorageQueue()
				.postRunnable(() -> loadChatSync(semaphore));
			try {
				semaphore.acquire();
			} catch (Exception e) {
				FileLog.e(e);
			}
			// Creation is aborted when storage has no such chat either.
			if (chat == null) {
				return false;
			}
			getMessagesController().putChat(chat, true);
			if (chatFull == null) {
				// After the first acquire the semaphore is back at zero permits. Acquiring it
				// again makes this thread wait for a release tied to loadChatInfo. Full info is
				// loaded here only when the chat was not cached; otherwise chatFull is whatever
				// setChatInfo supplied before creation, possibly null.
				chatFull = getMessagesStorage().loadChatInfo(chatId, semaphore, false, false);
				try {
					semaphore.acquire();
				} catch (Exception e) {
					FileLog.e(e);
				}
				if (chatFull == null) {
					return false;
				}
			}
		}
		isPrivate = (chat.username == null || chat.username.length() == 0);
		allBannedState = chat.allBanned;
		privateChat = chat.isPrivateChat;
		if (chatFull instanceof TLRPC.ChannelFull) {
			canAdminAtAll = ((TLRPC.ChannelFull)chatFull).can_admin_atall;
		}
		// Subtracting one leaves out the owner, so an admins_count of 1 does not trigger the load.
		if (chatFull != null && chatFull.admins_count - 1 > 0) {
			loadParticipants();
		}

		// The username-check request is sent only for a private chat the user created, and its
		// result only sets publicAllowed.
		if (isPrivate && chat.creator) {
			TLRPC.ChannelCheckUsernameRequest req = new TLRPC.ChannelCheckUsernameRequest();
			req.username = "1";
			req.channel = new TLRPC.TL_inputChannelEmpty();
			getConnectionsManager().sendRequest(req, (response, error) -> onPublicCheck(response, error));
		}
		photoPicker.parentFragment = this;
		photoPicker.delegate = this;
		signaturesEnabled = chat.signatures;
		// These five observers must match the removals in onFragmentDestroy.
		getNotificationCenter().addObserver(this, NotificationCenter.chatFullLoaded);
		getNotificationCenter().addObserver(this, NotificationCenter.chatDidUpdate);
		getNotificationCenter().addObserver(this, NotificationCenter.chatExtrasUpdated);
		getNotificationCenter().addObserver(this, NotificationCenter.chatAdminsChanged);
		getNotificationCenter().addObserver(this, NotificationCenter.chatAllowAdminChanged);
		// The participant count arrives asynchronously and redraws the list. updateRows does not
		// depend on it.
		loadParticipantCount();
		updateRows();
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		// Removes the same five observers registered in onFragmentCreate, then releases the
		// picker.
		getNotificationCenter().removeObserver(this, NotificationCenter.chatFullLoaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.chatDidUpdate);
		getNotificationCenter().removeObserver(this, NotificationCenter.chatExtrasUpdated);
		getNotificationCenter().removeObserver(this, NotificationCenter.chatAdminsChanged);
		getNotificationCenter().removeObserver(this, NotificationCenter.chatAllowAdminChanged);
		if (photoPicker != null) {
			photoPicker.onDestroy();
		}
		super.onFragmentDestroy();
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setTitle(LocaleController.getString("GroupManage", R.string.GroupManage));
		actionBar.setAllowOverlayTitle(true);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is the back button. Id 1 saves the edits.
				if (id == -1) {
					finishFragment();
				} else if (id == 1) {
					if (titleSaving) {
						return;
					}
					// An empty title is rejected with a 200 ms vibration and a shake of the field,
					// and nothing is saved.
					if (titleEdit.length() == 0) {
						Vibrator vibrator = (Vibrator)getParentActivity()
							.getSystemService(Context.VIBRATOR_SERVICE);
						if (vibrator != null) {
							vibrator.vibrate(200);
						}
						AndroidUtilities.shakeView(titleEdit, 2, 0);
						return;
					}
					titleSaving = true;

					// While the picker still holds a pending file, this branch only shows a
					// progress dialog that cannot be dismissed by touch and saves nothing. When
					// the avatar arrives, onAvatarSelected closes the dialog and clears
					// titleSaving, so the next tap saves. The dialog's Cancel button resets the
					// same flags.
					if (photoPicker.pendingFile != null) {
						progressShowing = true;
						progressDialog = new AlertDialog2(getParentActivity(), 1);
						progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.setButton(
							DialogInterface.BUTTON_NEGATIVE,
							LocaleController.getString("Cancel", R.string.Cancel),
							(dialogInterface, i) -> {
								progressShowing = false;
								progressDialog = null;
								titleSaving = false;
								try {
									dialogInterface.dismiss();
								} catch (Exception e) {
									FileLog.e(e);
								}
							});
						progressDialog.show();
					} else {
						// Title and description are sent only when they differ from the stored
						// values. The description is compared only once full info is loaded.
						if (!chat.title.equals(titleEdit.getText().toString())) {
							getMessagesController()
								.changeChatTitle(chatId, titleEdit.getText().toString());
						}
						if (chatFull != null) {
							if (!chatFull.about.equals(descriptionEdit.getText().toString())) {
								getMessagesController()
									.changeChatAbout(
										chatId,
										descriptionEdit.getText().toString(),
										chatFull);
							}
						}
						if (signaturesEnabled != chat.signatures) {
							chat.signatures = true;
							getMessagesController().toggleSignatures(chatId, signaturesEnabled);
						}
						// A newly uploaded avatar takes precedence. Otherwise the avatar is
						// cleared only when no location is held and the chat still has a
						// photo.
						if (pendingAvatarFile != null) {
							getMessagesController().uploadChatPhoto(chatId, pendingAvatarFile);
						} else if (avatarLocation == null && chat.photo != null && !(chat.photo instanceof TLRPC.TL_chatPhotoEmpty)) {
							getMessagesController().uploadChatPhoto(chatId, null);
						}
						// The fragment closes right after the calls are issued, without waiting
						// for their results.
						finishFragment();
					}
				}
			}
		});
		fragmentView = new FrameLayout(context);
		fragmentView.setBackgroundColor(Theme.getColor("fragmentBackground"));
		FrameLayout frameLayout = (FrameLayout)fragmentView;

		listView = new RecyclerListView(context,null,null);
		adapter = new ListAdapter(context);
		layoutManager =
			new LinearLayoutManager(context) {
				@Override
				public boolean supportsPredictiveItemAnimations() {
					return false;
				}
			};
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
		// Dispatches by comparing the tapped position with each row field. The switch rows can
		// cast the view to SwitchTextCell because getItemViewType maps them to type 4, whose
		// holder is a SwitchTextCell. memberManageRow, bannedRow and atallRow have no branch here,
		// and isEnabled excludes them.
		listView.setOnItemClickListener((view, position) -> {
			if (position == adminsRow || position == blockedRow) {
				Bundle args = new Bundle();
				args.putInt("chat_id", chatId);
				if (position == blockedRow) {
					args.putInt("type", MemberListFragment.TYPE_BLOCKED);
				} else if (position == adminsRow){
					args.putInt("type", MemberListFragment.TYPE_ADMINS);
				}
				presentFragment(new MemberListFragment(args));
			} else if (position == typeRow) {
				Bundle args = new Bundle();
				args.putInt("chat_id", chatId);
				// Type 0 is passed unchanged to AdminsFragment, together with the current full
				// info.
				args.putInt("type",0);
				AdminsFragment adminsFragment = new AdminsFragment(args);
				adminsFragment.setChatInfo(chatFull);
				presentFragment(adminsFragment);
			} else if (position == permissionsRow) {
				Bundle args = new Bundle();
				args.putInt("chat_id", chatId);

				GroupPermissionsFragment groupPermissionsFragment = new GroupPermissionsFragment(args);
				groupPermissionsFragment.setChatInfo(chatFull);
				presentFragment(groupPermissionsFragment);
			} else if (position == transferRow) {
				requestTransfer();
			} else if (position == tagsRow) {
				openTagEditor();
			}  else if (position == locationRow) {
				openLocation();
			} else if (position == allBannedRow) {
				toggleAllBanned((SwitchTextCell)view);
			} else if (position == privateChatRow) {
				togglePrivateChat((SwitchTextCell)view);
			} else if (position == chatAdminRow) {
				toggleChatAdmin((SwitchTextCell)view);
			} else if (position == dataRow) {
				openGroupData();
			} else if (position == editInfoRow){
				openMembers();
			} else if (position == disbandRow) {
				showDisbandDialog();
			}
		});

		// The header is built once. onCreateViewHolder hands out this same instance for view type
		// 0 and does not create a new one.
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);

		avatarContainer = new LinearLayout(context);
		avatarContainer.setOrientation(LinearLayout.VERTICAL);
		avatarContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
		headerLayout.addView(
			avatarContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		FrameLayout frameLayout1 = new FrameLayout(context);
		avatarContainer.addView(
			frameLayout1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 90));

		avatarView = new BackupImageView(context);
		avatarView.setCornerRadius(AndroidUtilities.dp(32));
		avatarDrawable.setInfo(5, null, null, false);
		avatarDrawable.setSmall(true);
		frameLayout1.addView(
			avatarView,
			LayoutHelper.createFrame(
				59,
				59.0F,
				Gravity.CENTER_VERTICAL,
				LocaleController.isRTL ? 0.0F : 20.0F,
				0.0F,
				0.0F,
				0.0F));
		// A circle drawable and a camera icon are drawn over the avatar at the same offset, so the
		// whole avatar reads as a tappable photo control.
		Drawable drawable = Theme.createCircleDrawable(AndroidUtilities.dp(42), 0x4d323232);
		View bg = new ImageView(context);
		bg.setBackgroundDrawable(drawable);
		frameLayout1.addView(
			bg,
			LayoutHelper.createFrame(
				59,
				59.0F,
				Gravity.CENTER_VERTICAL,
				LocaleController.isRTL ? 0.0F : 20.0F,
				0.0F,
				0.0F,
				0.0F));
		ImageView editImageView = new ImageView(context);
		editImageView.setImageDrawable(ContextCompat.getDrawable(getParentActivity(), R.drawable.photo_w));
		frameLayout1.addView(
			editImageView,
			LayoutHelper.createFrame(
				24, 18.0F, Gravity.CENTER_VERTICAL,
				37.5F, 0.0F, 0.0F, 0.0F));

		avatarView.setOnClickListener(v -> showPhotoOptions(v));

		titleEdit = new EditTextBoldCursor(context);
		if (chat.megagroup) {
			titleEdit.setHint(LocaleController.getString("GroupName", R.string.GroupName));
		} else {
			titleEdit.setHint(LocaleController.getString("EnterChannelName", R.string.EnterChannelName));
		}
		titleEdit.setMaxLines(4);
		titleEdit.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleEdit.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
		titleEdit.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
		titleEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		titleEdit.setPadding(0, 0, AndroidUtilities.dp(30), AndroidUtilities.dp(8));
		// Title and description are editable only when ChatObject.canEditInfo allows it, and
		// focusability follows that setting.
		titleEdit.setEnabled(ChatObject.canEditInfo(chat));
		titleEdit.setFocusable(titleEdit.isEnabled());
		InputFilter[] inputFilters = new InputFilter[1];
		// The 32-character filter matches the 32 used by the title counter.
		inputFilters[0] = new InputFilter.LengthFilter(32);
		titleEdit.setFilters(inputFilters);
		titleEdit.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		titleEdit.setCursorSize(AndroidUtilities.dp(20));
		titleEdit.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		titleEdit.setLineSpacingMultiplier(1.5f);
		frameLayout1.addView(
			titleEdit,
			LayoutHelper.createFrame(
				LayoutHelper.MATCH_PARENT, -2.0F, Gravity.CENTER_VERTICAL, 91.5F, 0.0F, 0.0F, 0.0F));

		titleCounter = new TextView(context);
		titleCounter.setTextSize(14);
		titleCounter.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
		frameLayout1.addView(
			titleCounter,
			LayoutHelper.createFrame(
				LayoutHelper.WRAP_CONTENT,
				-2.0F,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL,
				0.0F,
				0.0F,
				12.5F,
				0.0F));
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Redraws the placeholder avatar from the current title, so its lettering follows
				// the text. An empty field passes null.
				avatarDrawable.setInfo(
					5, titleEdit.length() > 0 ? titleEdit.getText().toString() : null, null, false);
				avatarView.invalidate();
				// Shows the number of characters left. For example, a 10-character title shows 22,
				// and a negative result is not displayed.
				int len = 32 - titleEdit.length();
				if (len >= 0) {
					titleCounter.setText(String.valueOf(len));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		divider = new View(context);
		divider.setBackgroundColor(Theme.getColor("divider_global"));
		headerLayout.addView(
			divider,
			LayoutHelper.createFrame(
				LayoutHelper.MATCH_PARENT, 0.5F, Gravity.LEFT, 20.0F, 0.0F, 0.0F, 0.0F));

		descriptionContainer = new FrameLayout(context);
		descriptionContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
		headerLayout.addView(
			descriptionContainer,
			LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		descriptionEdit = new EditTextBoldCursor(context);
		descriptionEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		descriptionEdit.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
		descriptionEdit.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		descriptionEdit.setPadding(
			0, AndroidUtilities.dp(6), AndroidUtilities.dp(30), AndroidUtilities.dp(6));
		descriptionEdit.setBackgroundDrawable(null);
		descriptionEdit.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		descriptionEdit.setInputType(
			InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		descriptionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		descriptionEdit.setEnabled(ChatObject.canEditInfo(chat));
		descriptionEdit.setFocusable(descriptionEdit.isEnabled());
		inputFilters = new InputFilter[1];
		// The 255-character filter matches the 255 used by the description counter.
		inputFilters[0] = new InputFilter.LengthFilter(255);
		descriptionEdit.setFilters(inputFilters);
		descriptionEdit.setHint(LocaleController.getString("DescriptionOptionalPlaceholder", R.string.DescriptionOptionalPlaceholder));
		descriptionEdit.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		descriptionEdit.setCursorSize(AndroidUtilities.dp(20));
		descriptionEdit.setLineSpacingMultiplier(1.5f);
		descriptionContainer.addView(
			descriptionEdit,
			LayoutHelper.createFrame(
				LayoutHelper.MATCH_PARENT,
				-2.0F,
				Gravity.CENTER_VERTICAL,
				17.0F,
				0.0F,
				10.0F,
				0.0F));

		descriptionCounter = new TextView(context);
		descriptionCounter.setTextSize(14);
		descriptionCounter.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
		descriptionContainer.addView(
			descriptionCounter,
			LayoutHelper.createFrame(
				LayoutHelper.WRAP_CONTENT,
				-2.0F,
				Gravity.RIGHT | Gravity.BOTTOM,
				0.0F,
				0.0F,
				12.5F,
				9.5F));

		// Returning false leaves the Done action to the default handling.
		descriptionEdit.setOnEditorActionListener((textView, i, keyEvent) -> false);

		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				int len = 255 - descriptionEdit.length();
				descriptionCounter.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
		});

		// Added last so it is drawn above the list. It stays hidden until requestTransfer shows
		// it.
		loadingView = new LoadingView(context);
		loadingView.hide();
		frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The recent-member list is reloaded on every resume, and the admins row picks it up on
		// its next bind.
		loadParticipants();
	}

	@Override
	public void onRestoreState(Bundle args) {
		if (photoPicker != null) {
			// Restores the picture path that onSaveState stored under "path".
			photoPicker.currentPicturePath = args.getString("path");
		}
	}

	@Override
	public void onSaveState(Bundle args) {
		if (photoPicker != null
			&& photoPicker.currentPicturePath != null) {
			args.putString("path", photoPicker.currentPicturePath);
		}
		if (titleEdit != null) {
			String text = titleEdit.getText().toString();
			if (text.length() != 0) {
				args.putString("nameTextView", text);
			}
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.chatDidUpdate) {
			// Re-reads the chat and recomputes isPrivate on every update. Rows are rebuilt only
			// when the update mask has the tested bit set.
			int mask = (Integer)args[0];
			chat = getMessagesController().getChat(chatId);

			isPrivate = chat.username == null || 0 == chat.username.length();
			if ((mask & 0x2000) != 0) {
				updateRows();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (id == NotificationCenter.chatFullLoaded) {
			TLRPC.ChatFull res = (TLRPC.ChatFull)args[0];
			if (res.id == chatId) {
				// The mask comes from the fifth argument and defaults to 0 when there are fewer
				// arguments. Unless it is 1, the new info keeps the old slowModeSeconds. For
				// example, a four-argument post keeps the old value.
				int mask = args.length > 4 ? (Integer)args[4] : 0;
				if (mask != 1 && chatFull != null) {
					res.slowModeSeconds = chatFull.slowModeSeconds;
				}
				chatFull = res;
				updateRows();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (id == NotificationCenter.chatExtrasUpdated) {
			if (chatFull == null) {
				return;
			}
			// Needs loaded full info and at least three arguments. The peer must match this chat
			// by channel_id for channels or by chat_id for other chats. Extra type 1 carries tag
			// codes and type 2 carries a location.
			if (args.length > 2) {
				Object object = args[0];
				if (object instanceof TLRPC.InputPeer) {
					TLRPC.InputPeer peer = (TLRPC.InputPeer)object;
					if (ChatObject.isChannel(chat)) {
						if (peer.channel_id != chat.id) {
							return;
						}
					} else if (ChatObject.isChat(chat) && peer.chat_id != chat.id){
						return;
					}
					int extraType = (Integer)args[1];
					if (extraType == 1) {
						chatFull.tagCodes = (ArrayList)args[2];
						updateRows();
						if (adapter!=null) {
							adapter.notifyItemChanged(tagsRow);
						}
					} else if (extraType == 2) {
						chatFull.geoPoint = (TLRPC.ChatLocation)args[2];
						updateRows();
						if (adapter!=null) {
							adapter.notifyItemChanged(locationRow);
						}
					}
				}
			}
		} else if (id == NotificationCenter.chatAdminsChanged) {
			// The admins notification re-runs the kicked-filter count request.
			loadAdminList();
		} else if (id == NotificationCenter.chatAllowAdminChanged) {
			if (null != chatFull) {
				// Only chatFull changes here. The chat-admin switch shows the new value when its
				// row is next bound.
				chatFull.can_admin_atall = (boolean)args[0];
			}
		}
	}

	@Override
	public void onAvatarSelected(
		TLRPC.FileRef fileRef, final TLRPC.PhotoSize small, TLRPC.PhotoSize big) {
		// Moves to the UI thread, then waits for the file reference to load before storing the
		// file and its small location. If save is waiting in the progress dialog, the dialog
		// closes and titleSaving clears, so the user can save again.
		AndroidUtilities.runOnUIThread(() -> {
			getMessagesController().loadFileReference(fileRef, (args) -> {
				pendingAvatarFile = fileRef;
				avatarLocation = small.location;
				avatarView.setImageWithThumb(
					avatarLocation, "50_50", avatarDrawable);
				if (progressShowing) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Exception e) {
						FileLog.e(e);
					}
					titleSaving = false;
				}
			});
		});
	}

	private void showPhotoOptions(View v) {
		if (getParentActivity() == null) {
			return;
		}
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		CharSequence[] items = null;
		// The delete option is offered only while an avatar location is held, so index 2 occurs
		// only in the three-item list.
		if(avatarLocation != null){
			items =
				new CharSequence[]{
					LocaleController.getString("FromCamera", R.string.FromCamera),
					LocaleController.getString("FromGalley", R.string.FromGalley),
					LocaleController.getString("DeletePhoto", R.string.DeletePhoto)};
		}else{
			items =
				new CharSequence[]{
					LocaleController.getString("FromCamera", R.string.FromCamera),
					LocaleController.getString("FromGalley", R.string.FromGalley)};
		}

		builder.setItems(items, (dialogInterface, i) -> {
			if (i == 0) {
				photoPicker.openCamera();
			} else if (i == 1) {
				photoPicker.openGallery();
			}else if(i == 2){
				// Clearing both fields shows the placeholder drawable and affects what save later
				// uploads.
				avatarLocation =  null;
				pendingAvatarFile = null;
				avatarView.setImageWithThumb(
					avatarLocation, "50_50", avatarDrawable);
			}
		});
		showDialog(builder.create());
	}

	/**
	 * Turns positions into cells using the row fields set by updateRows. It reads fragment state
	 * directly, so updateRows must run before each notify call.
	 */
	class ListAdapter extends RecyclerListView.SelectionAdapter {

		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int position = holder.getAdapterPosition();
			return position == editInfoRow
				|| position == adminsRow
				|| position == permissionsRow
				|| position == blockedRow
				|| position == typeRow
				|| position == privateChatRow
				|| position == allBannedRow
				|| position == chatAdminRow
				|| position == transferRow
				|| position == dataRow
				|| position == disbandRow;
		}

		@Override
		public int getItemCount() {
			return rowCount;
		}

		@Override
		public int getItemViewType(int i) {
			if (i == headerRow) {
				return 0;
			} else if (i == editInfoRow || i == adminsRow ||i == permissionsRow|| i== blockedRow
				|| i == typeRow || i == dataRow || i == transferRow) {
				return 2;
			} else if(i == tagsRow) {
				return 5;
			} else if (i == locationRow){
				return 3;
			} else if (i == privateChatRow || i == allBannedRow || i == chatAdminRow) {
				return 4;
			} else if (i==memberManageRow || i==bannedRow || i == atallRow || i == disbandRow) {
				return 6;
			}
			return 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 0:
					{
						// Reloads the title from the chat and puts the cursor at the end. The
						// description counter set below reflects the old text, and the description
						// TextWatcher recomputes it when setText changes the text.
						titleEdit.setText(chat.title);
						titleEdit.setSelection(titleEdit.length());
						int len = 32 - titleEdit.length();
						if (len >= 0) {
							titleCounter.setText(String.valueOf(len));
						}
						len = 255 - descriptionEdit.length();
						descriptionCounter.setText(String.valueOf(len));
						if (chatFull != null) {
							descriptionEdit.setText(chatFull.about);
						}
						if (chat.photo != null) {
							// avatarLocation is reset from the chat's photo every time the header
							// binds.
							avatarLocation = chat.photo.photo_small;
							avatarView.setImageWithThumb(
								avatarLocation,
								"50_50", avatarDrawable);
						} else {
							avatarView.setImageDrawable2(avatarDrawable);
						}
					}
					break;
				case 1:
					{
						EmptyCell emptyCell = (EmptyCell)holder.itemView;
						emptyCell.setHeight(AndroidUtilities.dp(12.5F));
					}
					break;
				case 2:
					{
						TextSettingsCell textCell = (TextSettingsCell)holder.itemView;
						textCell.resetViews();
						if (position == typeRow) {
							textCell.setTextAndValue(
								LocaleController.getString("GroupType1", R.string.GroupType1),
								isPrivate
									? LocaleController.getString("GroupTypePrivate", R.string.GroupTypePrivate)
									: LocaleController.getString("PublicState", R.string.PublicState),
								false);
						} else if (position == permissionsRow) {
							textCell.setTextAndValue(
								LocaleController.getString("GroupPermission", R.string.GroupPermission),
								permissionsSummary(), true);
						} else if (position == blockedRow) {
							textCell.setTextAndValue(
								LocaleController.getString("GroupBlocked", R.string.GroupBlocked),
								formatMemberCount(), true);
						} else if (position == adminsRow) {
							// The admins row shows the admin count without the owner, plus the
							// recent-member list once loadParticipants has filled it.
							textCell.setTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
							textCell.setTextAndValue(
								LocaleController.getString("setGroupAdmin", R.string.setGroupAdmin),
								adminsSummary(), true);
							textCell.setChatId(chatId);
							if (participants != null) {
								textCell.setAdmins(participants);
							}
						} else if (position == editInfoRow) {
							String subString;
							// The value text depends on whether the full info marks the chat as a
							// nick-label chat, a location chat, or neither.
							if(ChatObject.isNickLabelChat(chatFull)){
								subString = LocaleController.getString("avatarNickLabel", R.string.avatarNickLabel);
							}else if(ChatObject.isLocationChat(chatFull)){
								subString = LocaleController.getString("avatarNickLocation", R.string.avatarNickLocation);
							}else{
								subString = LocaleController.getString("avatarNick", R.string.avatarNick);
							}
							textCell.setTextAndValue(
								LocaleController.getString("editGroupInfo", R.string.editGroupInfo), subString, false);
						} else if (position == chatAdminRow) {
							textCell.setText(LocaleController.getString("ChannelAdministrators", R.string.ChannelAdministrators), true);
						} else if (position == dataRow) {
							// The data row draws its divider only when a transfer row follows it,
							// which happens for the creator.
							textCell.setText(LocaleController.getString("groupData", R.string.groupData), transferRow != -1);
						} else if (position == transferRow) {
							textCell.setText(LocaleController.getString("GroupTransfer", R.string.GroupTransfer), false);
						}
					}
					break;
				case 3:
					if (position == locationRow) {
						ImageTextLabelCell textCell = (ImageTextLabelCell)holder.itemView;
						textCell.setLocation(ChatObject.getGeoChatLabel(chatFull), true, false, true, getMessagesController().getGeoGroupCountLimit());
					}
					break;
				case 4:
					{
						SwitchTextCell checkCell = (SwitchTextCell)holder.itemView;
						checkCell.setFixedHeight(AndroidUtilities.dp(49));
						if (position == privateChatRow) {
							checkCell.setTextAndDivider(LocaleController.getString("NoPrivateChat", R.string.NoPrivateChat), true);
							// Switches are driven from the chat object, not from the local mirror
							// fields, so a rebind shows the stored state. setChecked is called
							// only when the state differs.
							if (checkCell.isChecked() != chat.isPrivateChat) {
								checkCell.setChecked(chat.isPrivateChat);
							}
						} else if (position == allBannedRow) {
							checkCell.setTextAndDivider(LocaleController.getString("AllBanned", R.string.AllBanned), false);
							if (checkCell.isChecked() != chat.allBanned) {
								checkCell.setChecked(chat.allBanned);
							}
						} else if (position == chatAdminRow) {
							checkCell.setTextAndDivider(LocaleController.getString("ChatAdmin", R.string.ChatAdmin), false);
							// When full info is not loaded, the switch keeps whatever state the
							// recycled cell had.
							if (chatFull != null) {
								if (checkCell.isChecked() != chatFull.can_admin_atall) {
									FileLog.d("info.can_admin_atall--" + chatFull.can_admin_atall);
									checkCell.setChecked(chatFull.can_admin_atall);
								}
							}
						}
					}
					break;
				case 5:
					{
						GroupInfoView groupInfoView = (GroupInfoView)holder.itemView;
						if(position == tagsRow) {
							groupInfoView.updateGroup(ChatObject.getGroupInfoLabel(chatFull), true);
						}
					}
					break;
				case 6:
					{
						TextView textView = (TextView) holder.itemView;
						// Disband renders as a centred red action. The other type-6 rows are
						// left-aligned labels in hint colour.
						if(position == disbandRow) {
							textView.setTextColor(Color.RED);
							textView.setGravity(Gravity.CENTER);
							textView.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
							textView.setText(LocaleController.getString("DisbandGroupMenu", R.string.DisbandGroupMenu));
						} else {
							textView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
							textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
							if(position == atallRow) {
								textView.setText(LocaleController.getString("groupAtall", R.string.groupAtall));
							} else if(position == memberManageRow) {
								textView.setText(LocaleController.getString("memberManage", R.string.memberManage));
							} else if(position == bannedRow) {
								textView.setText(LocaleController.getString("groupBanned", R.string.groupBanned));
							}
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			switch (viewType) {
				case 0:
					// Returns the single shared header view rather than inflating a new one.
					view = headerLayout;
					break;
				case 1:
					// The spacer height is set later, in onBindViewHolder.
					view = new EmptyCell(context);
					break;
				case 2:
					{
						TextSettingsCell cell = new TextSettingsCell(context);
						cell.setTextSize(15);
						cell.setValueTextSize(15);
						cell.setMultiline(true);
						cell.setHeight(AndroidUtilities.dp(49));
						cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
						view = cell;

					}
					break;
				case 3:
					{
						view = new ImageTextLabelCell(context);
						view.setLayoutParams(
							new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
						view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
					}
					break;
				case 4:
					{
						SwitchTextCell cell = new SwitchTextCell(context);
						cell.setTitleTextSize(15);
						cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
						view = cell;
						view.setLayoutParams(
							new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
					}
					break;
				case 5:
					{
						view = new GroupInfoView(context);
						view.setLayoutParams(
							new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
						view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
					}
					break;
				case 6:
					{
						TextView textView = new TextView(context);
						view = textView;
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						int dp20 = AndroidUtilities.dp(20);
						textView.setPadding(dp20, 0, dp20, 0);
						view.setLayoutParams(
								new RecyclerView.LayoutParams(
										RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
						view.setBackgroundColor(Theme.getColor("discoveryBackground"));
					}
					break;
				default:
					// An unknown type gets a blank view, and onBindViewHolder's default case
					// leaves it untouched.
					view = new View(context);
					break;
			}
			return new RecyclerListView.ListHolder(view);
		}
	}

	public void setChatInfo(TLRPC.ChatFull chatInfo) {
		// Can be called before creation so that onFragmentCreate and the rows see the full info,
		// and it also fills participantsMap.
		chatFull = chatInfo;
		fillParticipants();
	}

	private void fillParticipants() {
		// Only channel full info with a participant list is copied. The map is never cleared, so
		// repeated calls add to or overwrite earlier entries.
		if (chatFull instanceof TLRPC.ChannelFull) {
			if (chatFull != null && chatFull.participants != null) {
				for (int i = 0; i < chatFull.participants.participants.size(); i++) {
					TLRPC.ChatMember chatMember = chatFull.participants.participants.get(i);
					participantsMap.put(chatMember.user_id, chatMember);
				}
			}
		}
	}

	private void openTagEditor() {
		final TagSelectFragment tagSelectFragment = new TagSelectFragment();
		// The selection callback closes the tag editor and sends the chosen codes. Current tags
		// are preselected when full info is loaded.
		tagSelectFragment.setSelectionListener(list -> sendTagUpdate(tagSelectFragment, list));
		tagSelectFragment.setSelectMode(TagSelectFragment.SelectMode.FOR_EDIT);
		tagSelectFragment.addSelectedCodes(chatFull == null ? null : chatFull.tagCodes);
		presentFragment(tagSelectFragment);
	}

	private void openMembers() {
		// Presents GroupInfoEditActivity with the chat id and the current full info.
		Bundle bundle = new Bundle();
		bundle.putInt("chat_id", chat.id);
		GroupInfoEditActivity fragment = new GroupInfoEditActivity();
		fragment.updateChatFull(chatFull);
		fragment.setArguments(bundle);
		presentFragment(fragment);
	}

	private void openLocation() {
		final MomentLocationActivity fragment = new MomentLocationActivity(null);
		Bundle bundle = new Bundle();
		// finishAfterSelect is false, so sendLocation closes the picker itself.
		bundle.putBoolean("finishAfterSelect",false);
		fragment.setArguments(bundle);
		fragment.locationDelegate = locationInfo -> sendLocation(fragment, locationInfo);
		presentFragment(fragment);
	}

	private String formatMemberCount() {
		// A count of 0 shows the "No" string, and any other count uses the plural form, for
		// example 3 people.
		return participantsCount == 0 ? LocaleController.getString("No", R.string.No) :
			LocaleController.getPluralString("people", R.string.people, participantsCount);
	}

	private String adminsSummary() {
		// the owner is not counted
		int count = (chatFull!=null)?chatFull.admins_count-1:0;
		return count == 0 ?
			LocaleController.getString("No", R.string.No) :
			LocaleController.getPluralString("people", R.string.people, count);
	}

	/**
	 * Joins the labels of the actions the default rights do not ban, separated by an ideographic
	 * comma. The picture-and-GIF label needs both GIFs and stickers allowed. The link and invite
	 * labels are added only while fewer than three labels are present, so at most three appear. No
	 * labels gives "No". Any result longer than 8 characters keeps its first 8 and gets "..."
	 * appended, so a 12-character join is cut to 8 plus the ellipsis.
	 */
	private String permissionsSummary() {
		String str = "";
		String separator = "\u3001";
		int cnt = 0;

		if (chatFull != null) {
			if (!chatFull.defaultBannedRight.send_messages) {
				++ cnt;
				str += LocaleController.getString("Message", R.string.Message);
			}
			if (!chatFull.defaultBannedRight.send_media) {
				++ cnt;
				str += (cnt == 1?"":separator) + LocaleController.getString("Media", R.string.Media);
			}
			if (!chatFull.defaultBannedRight.send_gifs && !chatFull.defaultBannedRight.send_stickers) {
				++ cnt;
				str += (cnt == 1?"":separator) + LocaleController.getString("picAndGif", R.string.picAndGif);
			}
			if (!chatFull.defaultBannedRight.embed_links && cnt < 3) {
				++ cnt;
				str += (cnt == 1?"":separator) + LocaleController.getString("Link", R.string.Link);
			}
		}
		// The invite label depends only on the chat's democracy flag, so it can appear even before
		// full info loads.
		if (chat.democracy && cnt < 3) {
			++ cnt;
			str += (cnt == 1?"":separator) + LocaleController.getString("inviteMember", R.string.inviteMember);
		}
		if (cnt == 0) {
			str = LocaleController.getString("No", R.string.No);
		}

		return str.length() > 8 ? str.subSequence(0,8) +"...":str;
	}

	private void loadAdminList() {
		// Builds the same kicked-filter request as loadParticipantCount (empty query, offset 0,
		// limit 200) but routes it to onAdminsLoaded. The count shown is the size of that one
		// page.
		TLRPC.ChannelParticipantsRequest req = new TLRPC.ChannelParticipantsRequest();
		req.channel = getMessagesController().getInputChannel(chatId);
		req.filter = new TLRPC.ChannelParticipantsKicked();
		req.filter.q = "";
		req.offset = 0;
		req.limit = 200;
		getConnectionsManager().sendRequest(req, (response, error) -> onAdminsLoaded(response,error));
	}

	private void loadParticipantCount() {
		// Called once from onFragmentCreate. The count is the size of a single page of at most 200
		// requested entries.
		TLRPC.ChannelParticipantsRequest req = new TLRPC.ChannelParticipantsRequest();
		req.channel = getMessagesController().getInputChannel(chatId);
		req.filter = new TLRPC.ChannelParticipantsKicked();
		req.filter.q = "";
		req.offset = 0;
		req.limit = 200;
		getConnectionsManager().sendRequest(req, (response, error) -> onParticipantCountLoaded(response,error));
	}

	/**
	 * Same kicked-filter count and UI-thread redraw as the initial load. It runs after the
	 * admin-change notification.
	 */
	private void onAdminsLoaded(TlObject response, TLRPC.TL_error error) {
		if (null == error) {
			if(response instanceof TLRPC.TL_channelParticipantsResponse ) {
				TLRPC.TL_channelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse)response;
				// A null participant list counts as 0.
				participantsCount = res.participants == null ? 0 : res.participants.size();
				AndroidUtilities.runOnUIThread(() ->{
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private void onParticipantCountLoaded(TlObject response, TLRPC.TL_error error) {
		if (null == error) {
			if(response instanceof TLRPC.TL_channelParticipantsResponse ) {
				TLRPC.TL_channelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse) response;
				// The count is captured into a final local and assigned on the UI thread just
				// before the redraw.
				final int count = res.participants == null ? 0 : res.participants.size();
				AndroidUtilities.runOnUIThread(() -> {
					participantsCount = count;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private void requestTransfer() {
		// Shows the loading overlay and keeps the request id, so Back can hide the overlay and
		// cancel the request. The request uses a timeout of 10.
		loadingView.show();
		ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
		requestId = getConnectionsManager()
			.sendRequestWithTimeout(req, (response, error) -> onTransferCallback(response, error), 10);
	}

	private void onTransferCallback(final TlObject response, final TLRPC.TL_error error) {
		// The overlay is hidden on the UI thread for both outcomes. A network error ends the flow
		// silently.
		AndroidUtilities.runOnUIThread(() -> {
			loadingView.hide();
			if (error == null) {
				try {
					pendingResponse = (TLRPC.PasswordState)response;
					byte[] new_salt = pendingResponse.new_salt;
					// Extends the salt by 8 random bytes. Example: a 32-byte new_salt becomes a
					// 40-byte array whose first 32 bytes are copied.
					byte[] salt = new byte[(new_salt.length + 8)];
					Utilities.random.nextBytes(salt);
					System.arraycopy(new_salt, 0, salt, 0, new_salt.length);
					pendingResponse.new_salt = salt;
					// a missing pattern throws here and ends the flow in the catch below
					pendingResponse.email_unconfirmed_pattern.length();
					// When the state is recovery settings with recovery enabled,
					// ChatMembersFragment opens with type 1 and the full info. Otherwise a prompt
					// asks the user to enable verification: its positive button opens
					// TwoStepPasswordFragment and its negative button only dismisses the prompt.
					if (pendingResponse instanceof TLRPC.PasswordRecoverySettings
						&& pendingResponse.has_recovery) {
						Bundle args = new Bundle();
						args.putInt("chat_id", chatId);
						args.putInt("type", 1);
						ChatMembersFragment channelAdminFragment = new ChatMembersFragment(args);
						channelAdminFragment.setChatInfo(chatFull);
						presentFragment(
							channelAdminFragment);
					} else {
						showConfirmDialog(LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint),
                            LocaleController.getString("EnableVerification", R.string.EnableVerification),
                            new OpenChatDialogListener(this),
                            LocaleController.getString("", R.string.Cancel),
                            new CancelDialogListener(this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Runs on the storage queue. The release follows the assignment, so the waiting thread sees
	 * the chat, or null, once acquire returns.
	 */
	private void loadChatSync(Semaphore semaphore) {
		chat = getMessagesStorage().getChatSync(chatId);
		semaphore.release();
	}

	private void onPublicCheck(TlObject response, TLRPC.TL_error error) {
		AndroidUtilities.runOnUIThread(() -> {
			// publicAllowed becomes false only when the error text equals
			// CHANNELS_ADMIN_PUBLIC_TOO_MUCH. Success and any other error set it to true.
			if (error == null || !error.text.equals("CHANNELS_ADMIN_PUBLIC_TOO_MUCH")) {
				publicAllowed = true;
			} else {
				publicAllowed = false;
			}
		});
	}

	private void onPrivateChatResult(TlObject response, TLRPC.TL_error error) {
		if (null == error) {
			// On success the response is cast to TL_Updates and applied from the network callback
			// thread.
			getMessagesController().processUpdate((TLRPC.TL_Updates) response, false);
		} else {
			AndroidUtilities.runOnUIThread(() -> {
				// Restriction errors open the restriction dialog. Any other error shows a toast,
				// and chat.isPrivateChat chooses which of the two failure messages it uses.
				if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
					AlertDialogHelper.showRestrictedError(currentAccount, error, chat.id);
				} else {
					Toast.makeText(getParentActivity(), LocaleController.getString(chat.isPrivateChat?"DismissalChatFail":"NoPrivateChatFail", chat.isPrivateChat?R.string.DismissalChatFail:R.string.NoPrivateChatFail), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void onAllBannedResult(TlObject response, TLRPC.TL_error error) {
		if (null == error) {
			getMessagesController().processUpdate((TLRPC.TL_Updates) response, false);
		} else {
			AndroidUtilities.runOnUIThread(() -> {
				// On failure the config and the mirror go back to chat.allBanned. The rebind then
				// resets the switch, which reads chat.allBanned. The failure toast always shows,
				// and a restriction error also opens its dialog.
				getAccountConfig().setChannelAllBanned(chat.id, chat.allBanned);
				allBannedState = chat.allBanned;
				if (adapter != null) {
					adapter.notifyItemChanged(allBannedRow);
				}

				if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
					AlertDialogHelper.showRestrictedError(currentAccount, error, chatId);
				}
				ToastUtils2.showToast("AllBannedfailure", R.string.AllBannedfailure, getParentActivity(), Toast.LENGTH_LONG);
			});
		}
	}

	private void loadParticipants() {
		TLRPC.ChannelParticipantsRequest req = new TLRPC.ChannelParticipantsRequest();
		req.channel = getMessagesController().getInputChannel(chatId);
		// Requests the first 200 recent members. On error the previous list stays, and on success
		// it is replaced from the callback thread.
		req.filter = new TLRPC.ChannelParticipantsRecent();
		req.offset = 0;
		req.limit = 200;
		getConnectionsManager().sendRequest(req, new RequestDelegate() {
			@Override
			public void run(TlObject response, TLRPC.TL_error error) {
				if (error == null)
				{
					TLRPC.TL_channelParticipantsResponse x = (TLRPC.TL_channelParticipantsResponse) response;
					GroupManageFragment.this.participants = x.participants;
				}
			}
		});
	}

	private void sendTagUpdate(TagSelectFragment fragment, ArrayList tagCodes) {
		// The tag editor closes first, even when the chat is null and nothing is sent.
		fragment.finishFragment();

		if(null == chat) {
			return;
		}

		TLRPC.InputPeer peer;
		// The peer carries the chat's id and access hash: a channel peer for channels and a chat
		// peer otherwise.
		if (ChatObject.isChannel(chat)) {
			peer = new TLRPC.TL_inputChannel();
			peer.channel_id = chat.id;
			peer.access_hash = chat.access_hash;
		} else {
			peer = new TLRPC.TL_inputChat();
			peer.chat_id = chat.id;
			peer.access_hash = chat.access_hash;
		}
		getMessagesController().setChatTags(peer, tagCodes);
	}

	private void sendLocation(MomentLocationActivity fragment, final MomentLocationActivity.LocationInfo info) {
		fragment.finishFragment();

		if(null == chat) {
			return;
		}

		// When the picker returns null, an empty VenueAddress with no fields set is sent.
		final TLRPC.ChatLocation location = new TlTypes.VenueAddress();
		if (null != info) {
			location.name = info.name;
			location.address = info.address;
			location.lat = info.lat;
			location._long = info.lng;
		}

		TLRPC.InputPeer peer;
		if (ChatObject.isChannel(chat)) {
			peer = new TLRPC.TL_inputChannel();
			peer.channel_id = chat.id;
			peer.access_hash = chat.access_hash;
		} else {
			peer = new TLRPC.TL_inputChat();
			peer.chat_id = chat.id;
			peer.access_hash = chat.access_hash;
		}
		getMessagesController().setChatLocation(peer, location);
	}

	private void openGroupData() {
		Bundle args = new Bundle();
		args.putInt("chat_id", chatId);
		// Presents GroupStatsFragment for this chat id.
		GroupStatsFragment groupStatsFragment = new GroupStatsFragment(args);
		presentFragment(groupStatsFragment);
	}

	/**
	 * Any dialog already visible is dismissed first. The new one cannot be cancelled, so only its
	 * two buttons close it: the negative one (Cancel) only dismisses it.
	 */
	private void showDisbandDialog(){
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		// The negative button's label comes from StringFormatter.applyTitleAndMessage, which also
		// receives the builder along with the title and message keys. The positive button leads to
		// onDisbandConfirmed.
		builder.setNegativeButton(
				StringFormatter.applyTitleAndMessage(
						"AppName", R.string.AppName,
						builder,
						"DisbandGroupHint", R.string.DisbandGroupHint,
						"Cancel", R.string.Cancel),
				new DialogClickListener(this));

		builder.setPositiveButton(LocaleController.getString("DisbandGroup",R.string.DisbandGroup), (dialog, which) -> onDisbandConfirmed(dialog, which));
		builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
		if (visibleDialog != null ) {
			visibleDialog.dismiss();
		}
		AlertDialog2 dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Cancel of the disband and transfer prompts: the prompt goes, the group stays as it is. */
	void onDialogConfirm() {
		dismissCurrentDialog();
	}

	private void onDisbandConfirmed(DialogInterface dialog, int which) {
		// Reloads the dialog list, removes this fragment from the stack, then posts chatRemoved
		// with the negated id as a long (chat 123 becomes -123) and the full info. This method
		// sends no server request itself.
		getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
		removeSelfFromStack();
		getNotificationCenter()
			.postNotificationName(
				NotificationCenter.chatRemoved,
				(long)(-chat.id),
				false,
				chatFull,
				true);
	}

	/**
	 * Positive button of the transfer prompt. It holds this fragment and presents the two-step
	 * password screen with argument 0.
	 */
	private static class OpenChatDialogListener implements DialogInterface.OnClickListener{
		private final GroupManageFragment fragment;

		OpenChatDialogListener(final GroupManageFragment fragment) {
			this.fragment = fragment;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.presentFragment(new TwoStepPasswordFragment(0));
		}
	}

	/**
	 * Negative button of the transfer prompt. It routes to onDialogConfirm on the held fragment.
	 */
	private static class CancelDialogListener implements DialogInterface.OnClickListener{
		private final GroupManageFragment fragment;

		CancelDialogListener(final GroupManageFragment fragment) {
			this.fragment = fragment;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.onDialogConfirm();

		}
	}

}
