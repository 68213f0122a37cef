package org.welnovel.ui.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserDetailInfo;
import org.welnovel.messenger.UserObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.ActionBarMenuSubItem;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.StatusCell;
import org.welnovel.ui.Cells.SwitchTextCell2;
import org.welnovel.ui.Contact.PhoneContact;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.Stories.ProfileStoriesView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.ChatMenuView;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.VerifiedDrawable;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.ShareToFragment;
import org.welnovel.tgnet.ApiTypes;

/**
 * Profile screen for another user or, when selfProfile is set, for the signed-in account. Row
 * indexes below are -1 when the row is absent; rowCount is the number of list positions.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private TextView statusTextView;
	private TextView starTextView;
	ChatMenuView chatMenuView;
	private TextView aboutTextView;
	private int phoneRow;
	private int bottomShadowRow;
	private ActionButtonsLayout actionButtonsLayout;
	private StatusCell statusCell;
	private AvatarDrawable avatarDrawable;
	private TLRPC.EncryptedChat currentEncryptedChat;
	private int starLevelRow;
	private int usernameInfoRow;
	private int userId;
	private int screenWidth;
	private int addContactRow;
	private boolean blocked;
	private SettingDM momentSetting;
	private boolean limitedMode;
	private int shareRow;
	private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
	private int clearHistoryRow;
	private ActionBarPopupWindow popupWindow;
	private int reportRow;
	private int deleteContactRow;
	private int usernameRow;
	private int momentRow;
	private int botInfoRow;
	private int selectedMenuId;
	private int botSettingsRow;
	private int headerRow;
	private boolean momentEnabled;
	private int mediaRow;
	private TLRPC.ChannelParticipant channelParticipant;
	private int groupsInCommonRow;
	private TLRPC.User user;
	private int bioRow;
	private float collapseProgress;
	private boolean viewsCreated;
	private int secretChatRow;
	private float avatarTranslationY;
	int headerHeight;
	private ProfileStoriesView storiesView;
	private int notificationsRow;
	private ApiTypes.UserFullInfo userFullInfo;
	private ActionBarMenuItem otherItem;
	boolean storiesLoaded;
	private ProfileChatsView profileChatsView;
	boolean avatarLoaded;
	LinearLayoutManager layoutManager;
	private int infoSectionRow;
	private int blockRow;
	private AlertDialog3 alertDialog;
	ProfileAdapter listAdapter;
	AvatarImageView avatarView;
	private int sharedLinksRow;
	private int strangerHeaderRow;
	private int sharedFilesRow;
	private TextView nameTextView;
	private TextView remarkTextView;
	private boolean selfProfile = false;
	int rowCount = 0;
	private TextPaint namePaint;

	/**
	 * Refreshes the list so the rows that depend on the setting redraw. The adapter is null before
	 * the views are created.
	 */
	private void onMomentSettingLoaded(SettingDM dm) {
		momentSetting = dm;
		ProfileAdapter adapter = listAdapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Errors are logged only in debug builds.
	 */
	private static void onMomentSettingError(Throwable e) {
		if (BuildInfo.DEBUG) {
			FileLog.e(e);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateProfileData() {
		if (avatarView != null && nameTextView != null) {
			int connectionState = getConnectionsManager().getConnectionState();
			String connectionText;
			// States 2, 1, 5 and 4 map to waiting, connecting, updating and connecting-to-proxy
			// text. Any other state leaves connectionText null, so the user's status is shown
			// instead.
			if (connectionState == 2) {
				connectionText = LocaleController.getString("WaitingForNetwork", org.welnovel.messenger.web.R.string.WaitingForNetwork);
			} else if (connectionState == 1) {
				connectionText = LocaleController.getString("Connecting", org.welnovel.messenger.web.R.string.Connecting);
			} else if (connectionState == 5) {
				connectionText = LocaleController.getString("Updating", org.welnovel.messenger.web.R.string.Updating);
			} else if (connectionState == 4) {
				connectionText = LocaleController.getString("ConnectingToProxy", org.welnovel.messenger.web.R.string.ConnectingToProxy);
			} else {
				connectionText = null;
			}
			if (userId != 0) {
				TLRPC.User currentUser = getMessagesController().getUser(userId);
				// A user missing from the cache closes the profile. The early return also skips
				// updateMenuItems.
				if (currentUser == null) {
					closeProfile();
					return;
				}
				TLRPC.FileLocation photo = UserObject.getPhoto(currentUser, false);
				TLRPC.FileLocation photoBig = UserObject.getPhoto(currentUser, true);
				avatarDrawable.setInfo(currentUser);
				avatarView.setImage(photo, "50_50", avatarDrawable);
				String newName = "" + UserObject.getUserName(currentUser, true);
				String newStatus;
				if (currentUser.id == getUserConfig().getClientUserId()) {
					newStatus = LocaleController.formatUserStatus(currentAccount, currentUser);
				} else if (user.bot) {
					newStatus = LocaleController.getString("robot", org.welnovel.messenger.web.R.string.ChatRobot);
				} else {
					newStatus = LocaleController.formatUserStatus(currentAccount, currentUser);
				}
				// The text and the paint size are reset only when the name actually changed.
				if (!nameTextView.getText().equals(newName)) {
					nameTextView.setText(newName);
					namePaint.setTextSize(AndroidUtilities.dpToPx(AndroidUtilities.getFontScaledSize(32)));
				}
				ApiTypes.UserFullInfo fullInfo = this.userFullInfo;
				UserDetailInfo detailInfo;
				String remark;
				// Remark priority: the server-side remark first, then the local contact name found
				// through the first listed phone, otherwise none.
				if (fullInfo != null && (detailInfo = fullInfo.userDetailInfo) != null && !TextUtils.isEmpty(detailInfo.getRemark())) {
					remark = this.userFullInfo.userDetailInfo.getRemark();
				} else if (UserObject.hasPhone(currentUser)) {
					String[] phones = AndroidUtilities.splitPhones(currentUser.phone);
					if (phones != null && phones.length > 0) {
						PhoneContact contact = AndroidUtilities.findContactByPhone(phones[0]);
						if (contact != null) {
							remark = contact.getName();
						} else {
							remark = null;
						}
					} else {
						remark = null;
					}
				} else {
					remark = null;
				}
				// When there is no remark, or the user is a bot, remarkTextView keeps its previous
				// visibility and text.
				if (!TextUtils.isEmpty(remark) && !user.bot) {
					CharSequence sequence = Emoji.replaceEmoji(AndroidUtilities.normalizeText(remark), remarkTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
					if (sequence != null) {
						remarkTextView.setVisibility(View.VISIBLE);
						remarkTextView.setText("" + sequence);
					} else {
						remarkTextView.setVisibility(View.GONE);
					}
				}
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// Connection text takes precedence over the user status.
				if (connectionText != null) {
					builder.append(connectionText);
				} else if (!statusTextView.getText().equals(newStatus)) {
					builder.append(newStatus);
				}
				statusTextView.setText(builder);
				Drawable lockDrawable;
				if (currentEncryptedChat != null) {
					lockDrawable = Theme.secretChatDrawable;
				} else {
					lockDrawable = null;
				}
				VerifiedDrawable verifiedDrawable = null;
				// verified users, bots with a round id and one fixed account get the verified badge
				if (currentUser.verified || (user.bot && user.id % 1000 == 0) || user.id == 10100822) {
					verifiedDrawable = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
				}
				// setCompoundDrawables replaces all four slots. When both drawables apply, the
				// second call leaves only the verified badge on the right.
				if (lockDrawable != null) {
					lockDrawable.setBounds(0, 0, lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
					nameTextView.setCompoundDrawables(lockDrawable, null, null, null);
				}
				if (verifiedDrawable != null) {
					verifiedDrawable.setBounds(0, 0, verifiedDrawable.getIntrinsicWidth(), verifiedDrawable.getIntrinsicHeight());
					nameTextView.setCompoundDrawables(null, null, verifiedDrawable, null);
				}
				// The small avatar is hidden while PhotoViewer is showing this user's big photo.
				avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
				ApiTypes.UserFullInfo starInfo = this.userFullInfo;
				// The star badge applies only to non-bot, non-deleted users and needs an attached
				// activity. It is hidden when the star count is 0 and there is no level icon.
				if (starInfo != null && starInfo.userDetailInfo != null && getParentActivity() != null && !currentUser.bot && !UserObject.isDeleted(currentUser)) {
					Drawable levelDrawable = AndroidUtilities.getLevelDrawable(this.userFullInfo.userDetailInfo.getLevelIcon());
					long starCount = this.userFullInfo.userDetailInfo.getStarCount();
					if (starCount == 0L && levelDrawable == null) {
						starTextView.setVisibility(View.GONE);
					} else {
						starTextView.setVisibility(View.VISIBLE);
						starTextView.setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null);
						if (starCount != 0L) {
							String starText = AndroidUtilities.formatStarCount(starCount);
							// The rounded background and padding are applied only when the
							// formatted count is non-empty. The icon padding applies whenever the
							// count is non-zero.
							if (!starText.isEmpty()) {
								Drawable background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_star_sign_text_bg"));
								starTextView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(3), AndroidUtilities.dp(6), AndroidUtilities.dp(3));
								starTextView.setBackground(background);
								starTextView.setText(starText);
							}
							starTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
						}
					}
				}
				ApiTypes.UserFullInfo aboutInfo = this.userFullInfo;
				if (aboutInfo != null && !TextUtils.isEmpty(aboutInfo.user_full.about)) {
					aboutTextView.setVisibility(View.VISIBLE);
					aboutTextView.setText(this.userFullInfo.user_full.about);
				} else {
					aboutTextView.setVisibility(View.GONE);
				}
				if (UserObject.getCustomStatus(currentAccount, user) != null) {
					statusCell.setVisibility(View.VISIBLE);
					ApiTypes.EmojiStatusItem customStatus = UserObject.getCustomStatus(currentAccount, user);
					if (customStatus != null) {
						new SpannableStringBuilder().append(getMessagesController().getCustomStatusText(customStatus));
						statusCell.setStatus(customStatus);
						statusCell.getTextView().setMaxLines(1);
						statusCell.getTextView().setEllipsize(TextUtils.TruncateAt.END);
						// The status text is capped at screen width minus 60dp and ellipsized to
						// one line.
						statusCell.getTextView().setMaxWidth(screenWidth - AndroidUtilities.dp(60));
						SpannableStringBuilder statusText = new SpannableStringBuilder(getMessagesController().getCustomStatusText(customStatus));
						statusCell.setValue(statusText);
					} else {
						statusCell.setValue(LocaleController.getString("Status", org.welnovel.messenger.web.R.string.Status));
					}
				} else {
					statusCell.setVisibility(View.GONE);
				}
				chatMenuView.setAvatarLocations(getMenuPhotoLocation(), getMenuPhotoBigLocation());
			}
			updateMenuItems();
		}
	}

	private void onParticipantLoaded(TlObject response) {
		// Assumes the response is TL_channels_channelParticipant; any other type throws
		// ClassCastException.
		channelParticipant = ((TLRPC.TL_channels_channelParticipant) response).participant;
		ActionButtonsLayout layout = actionButtonsLayout;
		if (layout != null) {
			layout.refreshButtons();
		}
	}

	/**
	 * Rebuilds the row layout from scratch on every call. Every index is reset to -1 first, so a
	 * row left unassigned is treated as absent. With no userId the list has zero rows.
	 */
	private void updateRows() {
		rowCount = 0;
		headerRow = -1;
		infoSectionRow = -1;
		usernameInfoRow = -1;
		usernameRow = -1;
		starLevelRow = -1;
		phoneRow = -1;
		shareRow = -1;
		notificationsRow = -1;
		mediaRow = -1;
		groupsInCommonRow = -1;
		bioRow = -1;
		reportRow = -1;
		clearHistoryRow = -1;
		deleteContactRow = -1;
		momentRow = -1;
		secretChatRow = -1;
		strangerHeaderRow = -1;
		blockRow = -1;
		sharedLinksRow = -1;
		sharedFilesRow = -1;
		botInfoRow = -1;
		botSettingsRow = -1;
		bottomShadowRow = -1;
		addContactRow = -1;
		if (userId == 0) {
			return;
		}
		if (!selfProfile) {
			boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);
			// The phone row needs a mutual contact with bit 24 of flags set and a phone number.
			boolean hasPhone = user != null && user.mutual_contact && AndroidUtilities.isFlagSet(user.flags, 24) && UserObject.hasPhone(user);
			// the first row has no index field
			rowCount++;
			headerRow = rowCount++;
			// A non-contact in limited mode sees only the header, an optional moment row and the
			// add-contact row. This path ends early, with no divider and no bottom shadow.
			if (user != null && limitedMode && !user.contact) {
				if (!UserObject.isDeleted(user) && momentEnabled) {
					momentRow = rowCount++;
				}
				addContactRow = rowCount++;
				return;
			}
			if (hasUsername) {
				usernameRow = rowCount++;
			}
			if (userFullInfo != null && user.contact && UserObject.hasUsername(userFullInfo.userNameInfo)) {
				usernameInfoRow = rowCount++;
			}
			getMessagesController().checkUserUpdates(user);
			if (hasPhone) {
				phoneRow = rowCount++;
			}
			ApiTypes.UserFullInfo fullInfo = this.userFullInfo;
			if (fullInfo != null) {
				UserDetailInfo detailInfo = fullInfo.userDetailInfo;
				if (detailInfo != null && user.contact) {
					int level = detailInfo.getLevel();
					// Levels 0 and 10000 get no star-level row.
					if (level != 0 && level != 10000) {
						starLevelRow = rowCount++;
					}
				}
			}
			if (user != null && !user.contact && !limitedMode && !UserObject.isDeleted(user)) {
				strangerHeaderRow = rowCount++;
				blockRow = rowCount++;
			}
			if (user != null && !UserObject.isDeleted(user) && momentEnabled) {
				momentRow = rowCount++;
			}
			if (currentEncryptedChat instanceof TLRPC.TL_encryptedChat) {
				secretChatRow = rowCount++;
			}
			// An unindexed divider follows the info rows, but only when at least one of them
			// exists.
			if (usernameInfoRow != -1 || usernameRow != -1 || phoneRow != -1 || momentRow != -1 || secretChatRow != -1) {
				rowCount++;
			}
			// The bottom shadow is always the last position, so it equals rowCount - 1.
			bottomShadowRow = rowCount++;
		} else {
			// The self profile reads the account's user from UserConfig, not from the user field.
			TLRPC.User currentUser = getUserConfig().getCurrentUser();
			boolean hasUsername = currentUser != null && !TextUtils.isEmpty(currentUser.username);
			rowCount++;
			headerRow = rowCount++;
			if (hasUsername) {
				usernameRow = rowCount++;
			}
			if (UserObject.hasPhone(currentUser)) {
				phoneRow = rowCount++;
			}
			if (currentUser != null && !UserObject.isDeleted(currentUser) && !currentUser.bot && momentEnabled) {
				momentRow = rowCount++;
			}
			if (usernameRow != -1 || phoneRow != -1 || momentRow != -1) {
				rowCount++;
			}
			bottomShadowRow = rowCount++;
		}
	}

	/**
	 * Null responses are dropped and the error is not inspected. Handling moves to the UI thread
	 * because it touches views.
	 */
	private void onParticipantResponse(TlObject response, TLRPC.TL_error error) {
		if (response != null) {
			AndroidUtilities.runOnUIThread(() -> onParticipantLoaded(response));
		}
	}

	/**
	 * Fits the stories view between the back button and the visible action bar menu items. It sits
	 * below the status bar when the bar occupies it.
	 */
	private void updateStoriesViewBounds(boolean animated) {
		if (storiesView != null) {
			ActionBar actionBar = this.actionBar;
			if (actionBar != null) {
				float top;
				if (actionBar.getOccupyStatusBar()) {
					top = AndroidUtilities.statusBarHeight;
				} else {
					top = 0.0F;
				}
				float right = this.actionBar.getWidth();
				float left = this.actionBar.getBackButton() != null ? Math.max(0.0F, this.actionBar.getBackButton().getRight()) : 0.0F;
				if (this.actionBar.menu != null) {
					// Each visible menu child pulls the right edge toward its left edge, weighted
					// by its alpha. For example, with width 1080, a child at 900 and alpha 0.5,
					// right becomes lerp(1080, 900, 0.5) = 990. Hidden or fully transparent
					// children are skipped, and so are children at or beyond the current edge.
					for (int i = 0; i < this.actionBar.menu.getChildCount(); i++) {
						View child = this.actionBar.menu.getChildAt(i);
						if (!(child.getAlpha() <= 0.0F) && child.getVisibility() == View.VISIBLE) {
							float childLeft = this.actionBar.menu.getLeft() + (int) child.getX();
							if (childLeft < right) {
								right = AndroidUtilities.lerp(right, childLeft, child.getAlpha());
							}
						}
					}
				}
				storiesView.updatePosition(left, right, (this.actionBar.getHeight() - top) / 2.0F + top, !animated);
			}
		}
	}

	private void onBlockConfirmed(DialogInterface dialog, int which) {
		// The switch is flipped right away, before the block toggle request. The cell is null when
		// the row is not laid out, and the toggle is still sent.
		SwitchTextCell2 cell = (SwitchTextCell2) layoutManager.findViewByPosition(blockRow);
		if (cell != null) {
			cell.setChecked(!blocked);
		}
		getMessagesController().toggleUserBlocked(userId);
	}

	private void showLoadingForDialog(LottieLoadingDialog dialog, Long dialogId) throws Exception {
		showDialog(dialog);
	}

	/**
	 * Each id is a dialog id, and a chat's dialog id is the negated chat id. For example, -1234
	 * becomes chat 1234. The loop stops at the first chat that cannot be opened; the remaining ids
	 * and the hideLoading post are then skipped.
	 */
	private void onGroupsChosen(LottieLoadingDialog dialog, ArrayList list) {
		showDialog(dialog);
		for (Long dialogId : (ArrayList<Long>) list) {
			long longValue = dialogId;
			Bundle bundle = new Bundle();
			bundle.putBoolean("scrollToTopOnResume", true);
			int chatId = -(int) longValue;
			bundle.putInt("chat_id", chatId);
			if (!getMessagesController().checkCanOpenChat(bundle, this)) {
				return;
			}
			NotificationCenter notificationCenter = getNotificationCenter();
			int closeChats = NotificationCenter.closeChats;
			// The observer is removed before posting, so this fragment does not receive the
			// closeChats it is about to send.
			notificationCenter.removeObserver(this, closeChats);
			getNotificationCenter().postNotificationName(closeChats);
			getMessagesController().addUserToChat(chatId, user, null, 0, null, this);
		}
		AndroidUtilities.runOnUIThread(dialog::hideLoading);
	}

	/**
	 * The disposable and the loading dialog are released before the result is examined. On error
	 * nothing else happens.
	 */
	private void onAdminedGroupsLoaded(Disposable disposable, LottieLoadingDialog dialog,
			TLRPC.TL_error error, TlObject response) {
		disposable.dispose();
		dialog.dismiss();
		if (error == null) {
			// Assumes the response is TL_messages_chats.
			TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
			getMessagesController().putChats(res.chats, false);
			ShareToFragment fragment = new ShareToFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogsType", 4);
			bundle.putString("slogan", LocaleController.getString("addToGroup", org.welnovel.messenger.web.R.string.addToGroup));
			bundle.putString("searchHint", LocaleController.getString("SearchGroup", org.welnovel.messenger.web.R.string.SearchGroups));
			bundle.putString("sendText", LocaleController.getString("Add", org.welnovel.messenger.web.R.string.Add));
			fragment.setArguments(bundle);
			// Only the ids of the returned chats are passed to the picker.
			ArrayList<Integer> chatIds = new ArrayList<>();
			for (TLRPC.Chat chat : res.chats) {
				chatIds.add(chat.id);
			}
			fragment.setDialogIds(chatIds);
			fragment.setDelegate(dids -> onGroupsChosen(dialog, dids));
			presentFragment(fragment);
		}
	}

	private void onAdminedGroupsResponse(Disposable disposable, LottieLoadingDialog dialog, TlObject response,
			TLRPC.TL_error error) {
		AndroidUtilities.runOnUIThread(() -> onAdminedGroupsLoaded(disposable, dialog, error, response));
	}

	/**
	 * The list maps the dialog position to an option: 0 dials, 1 copies, 2 starts a call. The dial
	 * and copy options both prefix the phone with '+'.
	 */
	private void onPhoneOptionClick(ArrayList list, TLRPC.User phoneUser, DialogInterface dialog, int which) {
		int option = (Integer) list.get(which);
		if (option == 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + phoneUser.phone));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started with request code 500. Failures to start it or to copy are only logged.
				getParentActivity().startActivityForResult(intent, 500);
			} catch (Exception e) {
				FileLog.e(e);
			}
		} else if (option == 1) {
			try {
				((ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText("label", "+" + phoneUser.phone));
				SnackView.Companion.show(fragmentView, LocaleController.getString("phoneNumberCopied", org.welnovel.messenger.web.R.string.phoneNumberCopied),
						SnackView.SnackType.COPY_TEXT);
			} catch (Exception e) {
				FileLog.e(e);
			}
		} else if (option == 2) {
			VoIPHelper.startCall(this, user);
		}
	}

	private void onMomentSettingSaved(SettingDM dm) {
		getNotificationCenter().postNotificationName(NotificationCenter.momentSettingChanged);
	}

	private static void ignoreError(Throwable e) {}

	private void refreshUserInfo() {
		TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
		inputUser.user_id = user.id;
		inputUser.access_hash = user.access_hash;
		requestUserFull();
	}

	/**
	 * Turns moments off for later row builds, but does not rebuild the rows itself. Returns null
	 * as the Kotlin Unit result.
	 */
	private Unit onMomentCheckFailed(Exception e) {
		if (BuildInfo.DEBUG) {
			e.printStackTrace();
		}
		momentEnabled = false;
		return null;
	}

	/**
	 * The item id is stored as the view tag and read back on click.
	 */
	private void addMenuItem(int id, boolean needDivider) {
		ActionBarMenuSubItem subItem = new ActionBarMenuSubItem(getParentActivity());
		subItem.setTextAndIcon(getMenuText(id), getMenuIcon(id));
		subItem.setTag(id);
		subItem.setNeedDivider(needDivider);
		popupLayout.addView(subItem);
		subItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen id is recorded and the popup dismissed before any action runs. Ids
				// other than 2, 6, 7 and 8 are only recorded.
				int itemId = (Integer) v.getTag();
				selectedMenuId = itemId;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (itemId == 2) {
					shareContact();
				} else if (itemId == 6) {
					blockContact();
				} else if (itemId == 7) {
					deleteContact();
				} else if (itemId == 8) {
					presentFragment(AndroidUtilities.createChatFragment(1, userId, 0));
				}
			}
		});
	}

	private void onDialogsSelected(ArrayList list) {
		forwardToDialogs(list, 0);
	}
}
