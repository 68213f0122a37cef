/*
 * Shows one scrollable screen of an account's privacy options and sends each row to a rule editor,
 * an in-place switch, or a moments-visibility picker. onFragmentCreate loads the local switch
 * values, assigns every row index in display order and registers for notifications. createView
 * then builds the list, requests server settings and loads the moments setting into the shared
 * field `setting`. The inner adapter reads the row indexes, the contacts controller's rules, the
 * privacy config fields and `setting` each time it binds, so most changes only need a redraw.
 * Child fragments report moments edits through settingListener, which updates `setting` at once
 * and then saves it through saveSetting.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.config.MomentConfig;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AccountInfoActivity;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.TextInfoPrivacyCell;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.Cells.TextDetailSettingsCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.AccountSetupFragment;
import org.welnovel.ui.PhoneBindFragment;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.FriendVisibilityFragment;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.BlockedUsersActivity;
import org.welnovel.ui.MomentPrivacyFragment;
import org.welnovel.ui.PrivacyScopeFragment;
import org.welnovel.ui.PrivacyRulesActivity;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;

import srv.contact.ContactManager;

public class PrivacySettingsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private RecyclerListView listView;
	private PrivacyAdapter listAdapter;
	/**
	 * Progress dialog shown while connecting. At most one is held: activeCodeStateChanged
	 * dismisses any old one before creating a new one. It is dismissed when the connection state
	 * is no longer 1, and also in onFragmentDestroy.
	 */
	private AlertDialog2 progressDialog;
	/**
	 * Moments privacy model. It is null until a loadSetting callback or a child fragment sets it,
	 * and the bind and click code falls back to defaults while it is null: range 1, stranger value
	 * 10, scope all.
	 */
	private SettingDM setting;

	/**
	 * Every row index starts at -1 and is assigned in onFragmentCreate. A row left at -1 never
	 * equals an adapter position, so click, bind and enable checks against it are simply false.
	 */
	private int privacyHeaderRow = -1; // "PRIVACY" header
	private int blockedUsersRow = -1; // 屏蔽用户列表
	private int lastSeenRow = -1; //最后一次看多少时间之前的人
	private int statusRow = -1; //最后登录时间可见
	private int callsRow = -1; //拨打电话
	/**
	 * Left at -1 unless a phone is bound or phone features are enabled. lookupPhoneRow uses the
	 * same test, so both phone rows are shown together or not at all.
	 */
	private int phoneRow = -1; //手机号码可见
	private int messageRow = -1; //发信息
	private int avatarRow = -1; //头像可见
	private int groupsRow = -1; //群组与频道
	private int searchHeaderRow = -1; // "搜索方式" header
	private int lookupUsernameRow = -1; // "允许 ID 搜索"
	private int lookupPhoneRow = -1; // "允许手机号搜索"
	private int recommendRow = -1; // "好友推荐"
	private int businessCardRow = -1; //"允许发送名片"
	private int recommendDescRow = -1; // 描述
	private int sensitiveHeaderRow = -1; // "SENSITIVE CONTENT" header
	private int sensitiveFilterRow = -1; // 敏感内容过滤
	private int sensitiveDescRow = -1; // 描述
	private int momentsHeaderRow = -1;
	private int noWatchAllowRow = -1; //朋友圈：不让谁看
	private int noWatchRow = -1; //朋友圈：不看谁
	private int allowScopeRow = -1; //朋友圈可见范围
	private int strangerScopeRow = -1; //陌生人可见范围
	/**
	 * Total number of rows, counted while the indexes are assigned: 23 when both phone rows exist,
	 * 21 otherwise.
	 */
	private int rowCount = -1;

	/**
	 * Callback taking both a request builder and the resulting model. It has the same shape as the
	 * PrivacyChangeListener that settingListener implements.
	 */
	public interface SettingUpdateListener {

		void onSettingChanged(ContactManager.ContactSettings.Builder settingBuild, SettingDM dm);
	}

	/**
	 * Builds the summary for one rule type from the contacts controller's cached rule list. A null
	 * or empty list gives LastSeenNobody. Otherwise one pass counts the users named by allow-user
	 * and disallow-user rules and records a base type from the other rules. The branches below
	 * then choose a localized string from the base type and the two counts.
	 */
	private String getLastSeenText(int rulesType) {
		ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(rulesType);
		if (rules == null || rules.size() == 0) {
			return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
		}
		// type stays -1 when only user-list rules are present. Each other rule overwrites it, so
		// the last one wins: [AllowAll, DisallowAll] gives 1. plus and minus add up the user
		// counts across all allow-user and disallow-user rules.
		int type = -1;
		int plus = 0;
		int minus = 0;
		for (int a = 0; a < rules.size(); a++) {
			TLRPC.PrivacyRule rule = rules.get(a);
			if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
				plus += rule.users.size();
			} else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
				minus += rule.users.size();
			} else if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
				type = 0;
			} else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
				type = 1;
			} else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
				type = 3;
			} else {
				type = 2;
			}
		}
		StringBuilder result = null;
		// The contacts-and-groups case returns before the other branches and appends the counts in
		// brackets. For example, minus 1 and plus 2 give GroupAndContact followed by "(-1, +2)",
		// and minus 0 with plus 0 gives the bare label.
		if (type == 3) {
			result = new StringBuilder(LocaleController.getString("GroupAndContact", R.string.GroupAndContact));
			if (minus > 0 || plus > 0) {
				result.append("(");
				if (minus > 0) {
					result.append("-");
					result.append(minus);
				}
				if (minus > 0 && plus > 0) {
					result.append(", ");
				}
				if (plus > 0) {
					result.append("+");
					result.append(plus);
				}
				result.append(")");
			}
			return result.toString();
		}
		// Covers allow-all and also a list holding only disallow-user rules. For example,
		// [AllowAll, DisallowUsers with 3 users] gives type 0 and minus 3, and so
		// LastSeenEverybodyMinus with 3.
		if (type == 0 || type == 5 || type == -1 && minus > 0) {
			if (minus == 0) {
				return LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
			} else {
				return LocaleController.formatString("LastSeenEverybodyMinus", R.string.LastSeenEverybodyMinus, minus);
			}
		} else if (type == 2 || type == -1 && minus > 0 && plus > 0) {
			if (plus == 0 && minus == 0) {
				return LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts);
			} else if (plus != 0 && minus != 0) {
				return LocaleController.formatString("LastSeenContactsMinusPlus", R.string.LastSeenContactsMinusPlus, minus, plus);
			} else if (minus != 0) {
				return LocaleController.formatString("LastSeenContactsMinus", R.string.LastSeenContactsMinus, minus);
			} else {
				return LocaleController.formatString("LastSeenContactsPlus", R.string.LastSeenContactsPlus, plus);
			}
		} else if (type == 1 || plus > 0) {
			if (plus == 0) {
				return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
			} else {
				return LocaleController.formatString("LastSeenNobodyPlus", R.string.LastSeenNobodyPlus, plus);
			}
		}
		// Reached when only user-list rules are present and every one names zero users. type stays
		// -1 and both counts are 0, so no branch above matches.
		return "unknown";
	}

	/**
	 * Maps the moments visible-range code to its label: 1, 2 and 3 have labels, and any other code
	 * gives "", so the row shows an empty value.
	 */
	private String getFriendRangeText(int type) {
		String res = "";
		switch (type) {
		case 1:
			res = LocaleController.getString("FriendSettingAll", R.string.FriendSettingAll);
			break;
		case 2:
			res = LocaleController.getString("FriendSettingHalfYear", R.string.FriendSettingHalfYear);
			break;
		case 3:
			res = LocaleController.getString("FriendSettingOneMon", R.string.FriendSettingOneMon);
			break;
		}
		return res;
	}

	/**
	 * Maps the stranger-view code to its label: 10, 11 and 12 have labels, and any other code
	 * gives "".
	 */
	private String getStrangerRangeText(int type) {
		String res = "";
		switch (type) {
		case 10:
			res = LocaleController.getString("StrangerSettingSevenDay", R.string.StrangerSettingSevenDay);
			break;
		case 11:
			res = LocaleController.getString("StrangerSettingHalfMon", R.string.StrangerSettingHalfMon);
			break;
		case 12:
			res = LocaleController.getString("StrangerSettingAllNot", R.string.StrangerSettingAllNot);
			break;
		}
		return res;
	}

	/**
	 * Asks the user to bind a phone. OK opens AccountInfoActivity(0) through onBindPhoneConfirmed;
	 * Cancel gets no listener.
	 */
	private void showBindPhoneDialog() {
		showConfirmDialog(LocaleController.getString("GuideToBindPhone", R.string.GuideToBindPhone), LocaleController.getString("OK", R.string.OK), (dialog, which) -> {
			onBindPhoneConfirmed(dialog, which);
		}, LocaleController.getString("", R.string.Cancel), null);
	}

	private void loadSetting() {
		// The stored setting comes at once; the server's comes later and redraws the list. Errors
		// are logged only when analytics are enabled.
		getMomentsController().loadPrivacySettings(getUserConfig().getClientUserId(), (setting) -> {
			this.setting = setting;
		}, (setting) -> {
			this.setting = setting;
			// The adapter can be null here because loadSetting also runs from the
			// momentSettingChanged notification. That observer is registered in onFragmentCreate,
			// before createView creates the adapter.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}, (error) -> {
			logError(error);
		});
	}

	private void onBindPhoneConfirmed(DialogInterface dialog, int which) {
		presentFragment(new AccountInfoActivity(0));
	}

	/**
	 * Assigns without notifying the adapter, so a caller must trigger a redraw itself.
	 * cacheSetting below does the same.
	 */
	private void storeSetting(SettingDM setting) {
		this.setting = setting;
	}

	private void cacheSetting(SettingDM setting) {
		this.setting = setting;
	}

	/**
	 * Sends the error to FileLog only when BuildInfo.ENABLE_ANALYTICS is set; otherwise the error
	 * is dropped.
	 */
	private static void logError(Throwable error) {
		if (BuildInfo.ENABLE_ANALYTICS) {
			FileLog.e(error);
		}
	}

	/**
	 * Confirm handler for the username guide dialog opened from onSetupRowClicked. It opens
	 * AccountSetupFragment so a username can be set.
	 */
	private void onUsernameGuideConfirmed(DialogInterface dialog, int which) {
		presentFragment(new AccountSetupFragment());
	}

	/**
	 * Confirm handler for the phone guide dialog opened from onSetupRowClicked. It opens
	 * AccountInfoActivity(0), the same screen as onBindPhoneConfirmed.
	 */
	private void onPhoneGuideConfirmed(DialogInterface dialog, int which) {
		presentFragment(new AccountInfoActivity(0));
	}

	/**
	 * Success path of saveSetting. It stores the model returned by the save and reloads the shared
	 * MomentConfig instance so its readers pick up the new values. The redraw comes last, after
	 * the instance is reloaded.
	 */
	private void onSettingUpdated(SettingDM setting) {
		this.setting = setting;
		MomentConfig.INSTANCE.reload();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Error sink that discards the error.
	 */
	private static void ignoreErrorSilently(Throwable error) {
		//ignore
	}

	/**
	 * Handles the two search rows: lookupUsernameRow and lookupPhoneRow are the only positions
	 * that call it. It builds the two dialog labels first, then either flips the switch or, when
	 * the prerequisite is missing, shows a guide dialog.
	 */
	private void onSetupRowClicked(View v, int position) {
		SpannableStringBuilder gotoSetLabel = new SpannableStringBuilder();
		// The confirm label for the phone row reads ToBind; the username row uses GoToSet.
		if (position == lookupPhoneRow) {
			gotoSetLabel.append(LocaleController.getString("ToBind", R.string.ToBind));
		} else {
			gotoSetLabel.append(LocaleController.getString("GoToSet", R.string.GoToSet));
		}
		// Colors the whole label with the theme color. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
		// inserted at either edge uncolored.
		gotoSetLabel.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_theme_color")), 0, gotoSetLabel.length(),
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder cancelLabel = new SpannableStringBuilder(LocaleController.getString("Cancel", R.string.Cancel));
		cancelLabel.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_theme_color")), 0, cancelLabel.length(),
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Username lookup can be switched only once the account has a username. Without one, the
		// guide dialog leads to AccountSetupFragment and the switch is not changed.
		if (position == lookupUsernameRow) {
			if (getUserConfig().hasUsername()) {
				boolean toggledOn = toggleLookupByUsername();
				// The instanceof guard leaves other view types untouched. The switch follows the
				// value the toggle returned, not its old drawn state.
				if (v instanceof SwitchTextCell) {
					((SwitchTextCell) v).setChecked(toggledOn);
				}
			} else {
				showConfirmDialog(LocaleController.getString("GuideToSetUpUsername", R.string.GuideToSetUpUsername), gotoSetLabel, (dialog, which) -> {
					onUsernameGuideConfirmed(dialog, which);
				}, cancelLabel, null);
			}
		} else {
			// Any position other than the username row is treated as the phone row. Here the
			// prerequisite is a bound phone, and the guide leads to AccountInfoActivity.
			if (getUserConfig().isPhoneBound()) {
				boolean toggledOn = toggleLookupByPhone();
				if (v instanceof SwitchTextCell) {
					((SwitchTextCell) v).setChecked(toggledOn);
				}
			} else {
				showConfirmDialog(LocaleController.getString("GuideToBindPhone", R.string.GuideToBindPhone), gotoSetLabel, (dialog, which) -> {
					onPhoneGuideConfirmed(dialog, which);
				}, cancelLabel, null);
			}
		}
	}

	/**
	 * Success goes to onSettingUpdated. On a failure the user is told, and the stored setting is
	 * read and shown again in place of the local copy the listener set.
	 */
	private void saveSetting(ContactManager.ContactSettings.Builder build) {
		getMomentsController().saveSettings(build, (setting) -> {
			onSettingUpdated(setting);
		}, (error) -> {
			ToastUtils2.showToast("savefailed", R.string.savefailed, ApplicationLoader.appContext, 0);
			loadSetting();
			// Redraws at once so the list stops showing the edit that settingListener applied
			// locally, using whatever `setting` holds after loadSetting runs.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Public no-op error sink that discards the error.
	 */
	public static void ignoreError(Throwable error) {
		//ignore
	}

	/**
	 * Flips the phone-lookup flag and passes the new value to the setter. It also assigns the
	 * field directly, so the next bind reads the new value whatever the setter does with it. The
	 * returned value drives the switch cell. The four toggles below follow the same read, set and
	 * assign order.
	 */
	private boolean toggleLookupByPhone() {
		boolean newValue = !getPrivacyConfig().lookupByPhone;
		getPrivacyConfig().setLookupByPhone(newValue);
		getPrivacyConfig().lookupByPhone = newValue;
		return newValue;
	}

	/**
	 * Flips recommendFriend with the same read, set and assign pattern. Its switch row is bound
	 * with the last argument false, unlike the search rows.
	 */
	private boolean toggleRecommendFriend() {
		boolean newValue = !getPrivacyConfig().recommendFriend;
		getPrivacyConfig().setRecommendFriend(newValue);
		getPrivacyConfig().recommendFriend = newValue;
		return newValue;
	}

	/**
	 * Flips closeSensitiveFilter, the flag bound to the sensitive-content switch.
	 */
	private boolean toggleSensitiveFilter() {
		boolean newValue = !getPrivacyConfig().closeSensitiveFilter;
		getPrivacyConfig().setCloseSensitiveFilter(newValue);
		getPrivacyConfig().closeSensitiveFilter = newValue;
		return newValue;
	}

	/**
	 * Flips lookupByUsername. onSetupRowClicked calls it only when getUserConfig().hasUsername()
	 * is true.
	 */
	private boolean toggleLookupByUsername() {
		boolean newValue = !getPrivacyConfig().lookupByUsername;
		getPrivacyConfig().setLookupByUsername(newValue);
		getPrivacyConfig().lookupByUsername = newValue;
		return newValue;
	}

	/**
	 * Flips sendBusinessCard, the flag bound to the business card switch.
	 */
	private boolean toggleBusinessCard() {
		boolean newValue = !getPrivacyConfig().sendBusinessCard;
		getPrivacyConfig().setSendBusinessCard(newValue);
		getPrivacyConfig().sendBusinessCard = newValue;
		return newValue;
	}

	@Override
	public boolean onFragmentCreate() {
		// Loads the switch values before any row is bound, since onBindViewHolder reads these
		// privacy config fields directly.
		getPrivacyConfig().loadLookupByUsername();
		getPrivacyConfig().loadLookupByPhone();
		getPrivacyConfig().loadRecommendFriend();

		// ensure privacy config loaded
		getContactsController().loadAllRulesAndTtl();
		getPrivacyConfig().loadCloseSensitiveFilter();
		getPrivacyConfig().loadSendBusinessCard();
		// Assigns indexes in display order. With both phone rows present: headers at 0, 9, 15 and
		// 18; phone at 5; lookupPhone at 11; strangerScope at 22; rowCount 23. Without them, every
		// later row moves up, and strangerScope ends at 20 with rowCount 21.
		rowCount = 0;
		privacyHeaderRow = rowCount++;
		blockedUsersRow = rowCount++;
		lastSeenRow = rowCount++;
		statusRow = rowCount++;
		callsRow = rowCount++;
		if (getUserConfig().isPhoneBound() || MessagesController.phoneFeaturesEnabled) {
			phoneRow = rowCount++;
		}
		groupsRow = rowCount++;
		messageRow = rowCount++;
		avatarRow = rowCount++;
		searchHeaderRow = rowCount++;
		lookupUsernameRow = rowCount++;
		if (getUserConfig().isPhoneBound() || MessagesController.phoneFeaturesEnabled) {
			lookupPhoneRow = rowCount++;
		}
		businessCardRow = rowCount++;
		recommendRow = rowCount++;
		recommendDescRow = rowCount++;
		sensitiveHeaderRow = rowCount++;
		sensitiveFilterRow = rowCount++;
		sensitiveDescRow = rowCount++;
		momentsHeaderRow = rowCount++;
		noWatchAllowRow = rowCount++;
		noWatchRow = rowCount++;
		allowScopeRow = rowCount++;
		strangerScopeRow = rowCount++;
		// Ten observers are added here, and the same ten are removed in onFragmentDestroy. Keep
		// the two lists matched when adding one.
		getNotificationCenter().addObserver(this, NotificationCenter.privacyRulesUpdated);
		getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersDidLoad);
		getNotificationCenter().addObserver(this, NotificationCenter.contactSettingsLoaded);
		getNotificationCenter().addObserver(this, NotificationCenter.usernameLookupEnabled);
		getNotificationCenter().addObserver(this, NotificationCenter.privacySettingsLoaded);
		getNotificationCenter().addObserver(this, NotificationCenter.didUpdateConnectionState);
		getNotificationCenter().addObserver(this, NotificationCenter.activeCodeStateChanged);
		getNotificationCenter().addObserver(this, NotificationCenter.momentSettingChanged);
		getNotificationCenter().addObserver(this, NotificationCenter.usernameLookupChanged);
		getNotificationCenter().addObserver(this, NotificationCenter.phoneLookupChanged);
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		// Unregisters every observer so no notification reaches this fragment after it is
		// destroyed.
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersDidLoad);
		getNotificationCenter().removeObserver(this, NotificationCenter.privacyRulesUpdated);
		getNotificationCenter().removeObserver(this, NotificationCenter.contactSettingsLoaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.usernameLookupEnabled);
		getNotificationCenter().removeObserver(this, NotificationCenter.privacySettingsLoaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.didUpdateConnectionState);
		getNotificationCenter().removeObserver(this, NotificationCenter.activeCodeStateChanged);
		getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingChanged);
		getNotificationCenter().removeObserver(this, NotificationCenter.usernameLookupChanged);
		getNotificationCenter().removeObserver(this, NotificationCenter.phoneLookupChanged);
		// Dismisses any pending progress dialog so none outlives the fragment.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("PrivacyPermission", R.string.PrivacyPermission));
		actionBar.applyDefaultStyle();
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {

			@Override
			public void onItemClick(int id) {
				// The back button reports id -1, and it closes this screen.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		// The adapter is created before setAdapter and before loadSetting below, so redraws from
		// the load callbacks have an adapter to notify.
		listAdapter = new PrivacyAdapter(context);

		fragmentView = new FrameLayout(context);
		FrameLayout messageLayout = (FrameLayout) fragmentView;
		messageLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
		listView = new RecyclerListView(context, null, null);
		ViewUtils.setLinearLayoutManager(context, 1, false, listView);
		listView.setVerticalScrollBarEnabled(false);
		messageLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Disabled views are ignored. Which rows are enabled is decided by
				// PrivacyAdapter.isEnabled.
				if (!view.isEnabled()) {
					return;
				}
				// Each rules row opens PrivacyRulesActivity with the same number its bind passes
				// to getLastSeenText. For example, statusRow uses 5 in both places, and callsRow
				// uses 2.
				if (position == blockedUsersRow) {
					presentFragment(new BlockedUsersActivity());
				} else if (position == lastSeenRow) {
					presentFragment(new PrivacyRulesActivity(0));
				} else if (position == statusRow) {
					presentFragment(new PrivacyRulesActivity(5));
				} else if (position == callsRow) {
					presentFragment(new PrivacyRulesActivity(2));
				} else if (position == groupsRow) {
					presentFragment(new PrivacyRulesActivity(1));
				} else if (position == phoneRow) {
					// The phone row does nothing when phone features are disabled, even though it
					// is also shown for a bound phone. An unbound phone opens PhoneBindFragment
					// instead of the rules editor.
					if (MessagesController.phoneFeaturesEnabled) {
						if (getUserConfig().isPhoneBound()) {
							presentFragment(new PrivacyRulesActivity(4));
						} else {
							presentFragment(new PhoneBindFragment());
						}
					}
				} else if (position == messageRow) {
					presentFragment(new PrivacyRulesActivity(3));
				} else if (position == avatarRow) {
					presentFragment(new PrivacyRulesActivity(6));
				} else if (position == lookupUsernameRow) {
					onSetupRowClicked(view, position);
				} else if (position == lookupPhoneRow) {
					onSetupRowClicked(view, position);
				} else if (position == recommendRow) {
					// Switch rows toggle in place: the cell's checked state is set from the value
					// the toggle returned.
					if (view instanceof SwitchTextCell) {
						((SwitchTextCell) view).setChecked(toggleRecommendFriend());
					}
				} else if (position == businessCardRow) {
					if (view instanceof SwitchTextCell) {
						((SwitchTextCell) view).setChecked(toggleBusinessCard());
					}
				} else if (position == sensitiveFilterRow) {
					if (view instanceof SwitchTextCell) {
						((SwitchTextCell) view).setChecked(toggleSensitiveFilter());
					}
				} else if (position == noWatchAllowRow) {
					// Passes the current `setting`, which may still be null, and settingListener,
					// so edits return through onPrivacyChanged.
					presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.WatchType.NoAllowWath, setting, settingListener));
				} else if (position == noWatchRow) {
					presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.WatchType.NoWath, setting, settingListener));
				} else if (position == allowScopeRow) {
					// Converts the visible-range code to a scope: 1 gives all and 2 gives
					// halfYear. Any other code, including 3 or 0, gives oneMon. A null setting
					// opens with all.
					PrivacyScopeFragment.ScopeType visibleRange = PrivacyScopeFragment.ScopeType.all;
					if (setting == null) {
						visibleRange = PrivacyScopeFragment.ScopeType.all;
					} else {
						switch (setting.getVisibleRange()) {
						case 1:
							visibleRange = PrivacyScopeFragment.ScopeType.all;
							break;
						case 2:
							visibleRange = PrivacyScopeFragment.ScopeType.halfYear;
							break;
						default:
							visibleRange = PrivacyScopeFragment.ScopeType.oneMon;
						}
					}
					presentFragment(new PrivacyScopeFragment(visibleRange, true, setting, settingListener));
				} else if (position == strangerScopeRow) {
					// Converts the stranger-view code to a scope: 10 gives sevenDay and 11 gives
					// halfMon. Any other code, including 12, gives allNot. A null setting opens
					// with all.
					PrivacyScopeFragment.ScopeType visibleRange = PrivacyScopeFragment.ScopeType.all;
					if (setting == null) {
						visibleRange = PrivacyScopeFragment.ScopeType.all;
					} else {
						switch (setting.getStrangerView()) {
						case 10:// 7 day
							visibleRange = PrivacyScopeFragment.ScopeType.sevenDay;
							break;
						case 11:// 半月
							visibleRange = PrivacyScopeFragment.ScopeType.halfMon;
							break;
						default:
							visibleRange = PrivacyScopeFragment.ScopeType.allNot;
							break;
						}
					}
					presentFragment(new PrivacyScopeFragment(visibleRange, false, setting, settingListener));
				}
			}
		});
		// Both requests are made once the list and adapter exist, so their redraws reach a live
		// adapter.
		getPrivacyConfig().requestSettings();
		loadSetting();

		return fragmentView;
	}

	@Override
	public void onResume() {
		// Redraws on return so changes made in child screens, such as blocked users or rules, show
		// without waiting for a notification.
		super.onResume();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Rule lists changed, so every rule row's summary and its enabled state must be
		// recomputed; the whole list redraws.
		if (id == NotificationCenter.privacyRulesUpdated) {
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if (id == NotificationCenter.usernameLookupEnabled) {
			// Confirms with a toast, then redraws so the username switch reflects the new state.
			ToastUtils2.showToast("EnableLookupByUsername", R.string.EnableLookupByUsername, ApplicationLoader.appContext, 0);
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if (id == NotificationCenter.didUpdateConnectionState) {
			// Logs the state and whether a dialog is held. It dismisses the dialog only when the
			// connection state is not 1; state 1 keeps it open.
			FileLog.d("update ip state " + getConnectionsManager().getConnectionState() + " progressDialog null = " + (progressDialog == null));
			if (progressDialog != null) {
				if (getConnectionsManager().getConnectionState() != 1) {
					FileLog.d("update ip ConnectionStateConnected");
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} else if (id == NotificationCenter.activeCodeStateChanged) {
			// The first argument is cast and unboxed as int, so this notification must carry an
			// Integer first.
			int state = (int) args[0];
			if (state == 2) {
				FileLog.d("update ip activeCodeConnecting");
				// The dialog is shown for state 2 only while the connection state is 1. Any
				// earlier dialog is dismissed first, so only one is ever held.
				if (getConnectionsManager().getConnectionState() != 1) {
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				progressDialog = new AlertDialog2(getParentActivity(), 1);
				progressDialog.setMessage(LocaleController.getString("Connecting", R.string.Connecting));
				progressDialog.show();
			}
		} else if (id == NotificationCenter.momentSettingChanged) {
			// This redraw uses the stored setting; the server's redraws again when it comes.
			loadSetting();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if (id == NotificationCenter.usernameLookupChanged) {
			if (listAdapter != null) {
				// Rebinds just the username switch row instead of the whole list.
				listAdapter.notifyItemChanged(lookupUsernameRow);
			}
		} else if (id == NotificationCenter.phoneLookupChanged) {
			if (listAdapter != null) {
				// Rebinds just the phone switch row.
				listAdapter.notifyItemChanged(lookupPhoneRow);
			}
		}
	}

	@Override
	public ThemeDescription[] getThemeDescriptions() {
		// Pairs views and cell classes with color keys so a theme change recolors the action bar,
		// the list, the headers, the text views and the switch parts.
		return new ThemeDescription[]{
		        new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class, HeaderCell.class,
		                SwitchTextCell.class}, null, null, null, "windowBackgroundWhite"),
		        new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),

		        new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
		        new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
		        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),

		        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
		        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

		        new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

		        new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),
		        new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null,
		                "windowBackgroundWhiteBlackText"),
		        new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null,
		                "windowBackgroundWhiteValueText"),

		        new ThemeDescription(listView, 0, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null,
		                "windowBackgroundWhiteBlueHeader"),

		        new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{SectionTextCell.class}, null, null, null,
		                "windowBackgroundGrayShadow"),
		        new ThemeDescription(listView, 0, new Class[]{SectionTextCell.class}, new String[]{"textView"}, null, null, null,
		                "windowBackgroundWhiteGrayText4"),

		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"textView"}, null, null, null,
		                "windowBackgroundWhiteBlackText"),
		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"valueTextView"}, null, null, null,
		                "windowBackgroundWhiteGrayText2"),
		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchThumb"),
		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchTrack"),
		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null,
		                "switchThumbChecked"),
		        new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null,
		                "switchTrackChecked"),};
	}

	/**
	 * Maps each adapter position to a view type and binds it from the row indexes in the outer
	 * fragment. The rows are therefore fully defined by onFragmentCreate's numbering.
	 */
	private class PrivacyAdapter extends RecyclerListView.SelectionAdapter {
		private Context context;

		public PrivacyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int position = holder.getAdapterPosition();
			// Blocked users, both search rows, the moments rows and the switch rows are enabled
			// outright. Each rules row is enabled only while its ready check returns false, and
			// the phone row also needs phone features. Header and description rows are never
			// enabled.
			return position == blockedUsersRow || (position == phoneRow && !getContactsController().isInviteRulesReady() && MessagesController.phoneFeaturesEnabled)
			        || (position == groupsRow && !getContactsController().isChannelRulesReady()) || (position == lastSeenRow && !getContactsController().isGlobalRulesReady())
			        || (position == statusRow && !getContactsController().isInviteLinkReady()) || (position == messageRow && !getContactsController().isVoiceRulesReady())
			        || (position == avatarRow && !getContactsController().isUserRulesReady()) || (position == callsRow && !getContactsController().isChatRulesReady()) || position == lookupUsernameRow
			        || position == noWatchAllowRow || position == noWatchRow || position == allowScopeRow || position == strangerScopeRow
			        || position == lookupPhoneRow || position == recommendRow || position == businessCardRow
			        || position == sensitiveFilterRow;
		}

		@Override
		public int getItemCount() {
			return rowCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a text-and-value cell, 2 a header hint, 3 a switch and 6 a description.
			// callsRow, messageRow and avatarRow are not listed but still get type 0 from the
			// final return.
			if (position == lastSeenRow || position == statusRow || position == phoneRow || position == blockedUsersRow || position == groupsRow || position == noWatchAllowRow || position == noWatchRow || position == allowScopeRow || position == strangerScopeRow) {
				return 0;
			} else if (position == privacyHeaderRow || position == momentsHeaderRow || position == searchHeaderRow || position == sensitiveHeaderRow) {
				return 2;
			} else if (position == lookupUsernameRow || position == lookupPhoneRow || position == recommendRow || position == businessCardRow || position == sensitiveFilterRow) {
				return 3;
			} else if (position == recommendDescRow || position == sensitiveDescRow) {
				return 6;
			}
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
			case 0: {
				// Rows of type 0 share one cell type; the position picks the title and how the
				// value is computed.
				TextDetailSettingsCell textCell = (TextDetailSettingsCell) holder.itemView;
				textCell.setTextColor(Theme.getColor("key_section_text_color2"));
				if (position == blockedUsersRow) {
					textCell.setText(LocaleController.getString("BlockedUsers", R.string.BlockedUsers), true);
				} else if (position == lastSeenRow) {
					String value = "";
					// Shows Loading while isGlobalRulesReady() returns true; otherwise it shows
					// the summary of rule type 0. Each rules row below pairs its own ready check
					// with its own rule type.
					if (getContactsController().isGlobalRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(0);
					}
					textCell.setTextAndValue(LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen), value, true);
				} else if (position == statusRow) {
					String value = "";
					// The status row uses the same global check as the last-seen row, but rule
					// type 5.
					if (getContactsController().isGlobalRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(5);
					}
					textCell.setTextAndValue(LocaleController.getString("Status", R.string.Status), value, true);
				} else if (position == callsRow) {
					String value = "";
					if (getContactsController().isChatRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(2);
					}
					textCell.setTextAndValue(LocaleController.getString("Calls", R.string.Calls), value, true);
				} else if (position == groupsRow) {
					String value = "";
					if (getContactsController().isChannelRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(1);
					}
					textCell.setTextAndValue(LocaleController.getString("PrivacyGroupsAndChannels", R.string.PrivacyGroupsAndChannels), value, true);
				} else if (position == phoneRow) {
					String value = "";
					if (getContactsController().isInviteRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(4);
					}
					textCell.setTextAndValue(LocaleController.getString("PrivacyNumber", R.string.PrivacyNumber), value, true);
				} else if (position == messageRow) {
					String value = "";
					if (getContactsController().isVoiceRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(3);
					}
					textCell.setTextAndValue(LocaleController.getString("Message", R.string.Message), value, true);
				} else if (position == avatarRow) {
					String value = "";
					if (getContactsController().isUserRulesReady()) {
						value = LocaleController.getString("Loading", R.string.Loading);
					} else {
						value = getLastSeenText(6);
					}
					textCell.setTextAndValue(LocaleController.getString("Avatar", R.string.Avatar), value, true);
				} else if (position == noWatchAllowRow) {
					String value = "";
					ArrayList allowWatchList = null;
					// Parses the stored id list and drops any id the messages controller has no
					// user for, so only known users are counted. An empty stored string skips
					// parsing.
					if (setting != null && !setting.getInvisible().isEmpty()) {
						allowWatchList = AndroidUtilities.parseIdList(setting.getInvisible());
						for (int i = 0; i < allowWatchList.size(); i++) {
							Integer uid = (Integer) allowWatchList.get(i);
							if (getMessagesController().getUser(uid) == null) {
								// remove(int) removes by index, and stepping i back re-checks the
								// element that moved into that slot. For example, in [5, 7, 9]
								// with 7 unknown: 7 is removed at i=1, i returns to 1 after the
								// increment, and 9 is then checked.
								allowWatchList.remove(i);
								i--;
							}
						}
					}
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					if (allowWatchList != null && allowWatchList.size() != 0) {
						// Appending to "" turns the count into text, so two known users show "2".
						value += allowWatchList.size();
					} else {
						// No stored ids, or none of them known, shows the add-users prompt instead
						// of a count.
						value = LocaleController.getString("AddMomentSettingUser", R.string.AddMomentSettingUser);
					}
					textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch),
					        value, true);
				} else if (position == noWatchRow) {
					String value = "";
					ArrayList allowWatchList = null;
					// Same filtering and counting as the row above, but over the not-view list.
					if (setting != null && !setting.getNotView().isEmpty()) {
						allowWatchList = AndroidUtilities.parseIdList(setting.getNotView());
						for (int i = 0; i < allowWatchList.size(); i++) {
							Integer uid = (Integer) allowWatchList.get(i);
							if (getMessagesController().getUser(uid) == null) {
								allowWatchList.remove(i);
								i--;
							}
						}
					}
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					if (allowWatchList != null && allowWatchList.size() != 0) {
						value += allowWatchList.size();
					} else {
						value = LocaleController.getString("AddMomentSettingUser", R.string.AddMomentSettingUser);
					}
					textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), value, true);
				} else if (position == allowScopeRow) {
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					String title = LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope);
					String value;
					if (setting != null) {
						value = getFriendRangeText(setting.getVisibleRange());
					} else {
						// With no setting loaded, the range row shows the label for code 1.
						value = getFriendRangeText(1);
					}
					textCell.setTextAndValue(title, value, true);
				} else if (position == strangerScopeRow) {
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					String title = LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope);
					String value;
					if (setting != null) {
						value = getStrangerRangeText(setting.getStrangerView());
					} else {
						// With no setting loaded, the stranger row shows the label for code 10.
						value = getStrangerRangeText(10);
					}
					textCell.setTextAndValue(title, value, true);
				}
				break;
			}
			case 1: {
				break;
			}
			case 2: {
				HintTextCell hintCell = (HintTextCell) holder.itemView;
				if (position == privacyHeaderRow) {
					hintCell.setText(LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle));
				} else if (position == momentsHeaderRow) {
					hintCell.setText(LocaleController.getString("MomentsPermission", R.string.MomentsPermission));
				} else if (position == searchHeaderRow) {
					hintCell.setText(LocaleController.getString("searchedWay", R.string.searchedWay));
				} else if (position == sensitiveHeaderRow) {
					hintCell.setText(LocaleController.getString("SensitiveContentTitle", R.string.SensitiveContentTitle));
				}
				break;
			}
			case 3: {
				SwitchTextCell textCell = (SwitchTextCell) holder.itemView;
				if (position == lookupUsernameRow) {
					textCell.setTextChecked(LocaleController.getString("lookupByUserNameRow", R.string.LookupByUserName), getPrivacyConfig().lookupByUsername, true);
				} else if (position == lookupPhoneRow) {
					textCell.setTextChecked(LocaleController.getString("LookupByPhone", R.string.LookupByPhone), getPrivacyConfig().lookupByPhone, true);
				} else if (position == recommendRow) {
					textCell.setTextChecked(LocaleController.getString("RecommendFriend", R.string.RecommendFriend), getPrivacyConfig().recommendFriend, false);
				} else if (position == businessCardRow) {
					textCell.setTextChecked(LocaleController.getString("ChatBusinessCard", R.string.ChatBusinessCard), getPrivacyConfig().sendBusinessCard, true);
				} else if (position == sensitiveFilterRow) {
					textCell.setTextChecked(LocaleController.getString("SensitiveCloseFilter", R.string.SensitiveCloseFilter), getPrivacyConfig().closeSensitiveFilter, false);
				}
				break;
			}
			case 4: {
				EmptyCell cell = (EmptyCell) holder.itemView;
				break;
			}
			case 5: {
				TextDetailSettingsCell textCell = (TextDetailSettingsCell) holder.itemView;
				// Same moments rows as in case 0, except that no known users leave the value empty
				// instead of showing the prompt.
				if (position == noWatchAllowRow) {
					String value = "";
					ArrayList allowWatchList = null;
					if (setting != null && !setting.getInvisible().isEmpty()) {
						allowWatchList = AndroidUtilities.parseIdList(setting.getInvisible());
						for (int i = 0; i < allowWatchList.size(); i++) {
							Integer uid = (Integer) allowWatchList.get(i);
							if (getMessagesController().getUser(uid) == null) {
								allowWatchList.remove(i);
								i--;
							}
						}
					}
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					if (allowWatchList != null && allowWatchList.size() != 0) {
						value += allowWatchList.size();
					}
					textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch),
					        value, true);
				} else if (position == noWatchRow) {
					String value = "";
					ArrayList allowWatchList = null;
					if (setting != null && !setting.getNotView().isEmpty()) {
						allowWatchList = AndroidUtilities.parseIdList(setting.getNotView());
						for (int i = 0; i < allowWatchList.size(); i++) {
							Integer uid = (Integer) allowWatchList.get(i);
							if (getMessagesController().getUser(uid) == null) {
								allowWatchList.remove(i);
								i--;
							}
						}
					}
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					if (allowWatchList != null && allowWatchList.size() != 0) {
						value += allowWatchList.size();
					}
					textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), value, true);
				} else if (position == allowScopeRow) {
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					String title = LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope);
					String value;
					if (setting != null) {
						value = getFriendRangeText(setting.getVisibleRange());
					} else {
						value = getFriendRangeText(1);
					}
					textCell.setTextAndValue(title, value, true);
				} else if (position == strangerScopeRow) {
					textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					String title = LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope);
					String value;
					if (setting != null) {
						value = getStrangerRangeText(setting.getStrangerView());
					} else {
						value = getStrangerRangeText(10);
					}
					textCell.setTextAndValue(title, value, true);
				}
				break;
			}
			case 6: {
				// Description rows beneath the recommend and sensitive switches.
				TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
				if (position == recommendDescRow) {
					cell.setText(LocaleController.getString("RecommendFriendDescribe", R.string.RecommendFriendDescribe));
				} else if (position == sensitiveDescRow) {
					cell.setText(LocaleController.getString("SensitiveContentDescribe", R.string.SensitiveContentDescribe));
				}
				break;
			}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Creates one cell class per view type and sets its background color here; binding
			// fills in only the text and values.
			View view = null;
			switch (viewType) {
			case 0:
				view = new TextDetailSettingsCell(context);
				view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
				break;
			case 1:
				view = new SectionTextCell(context);
				view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
				break;
			case 2:
				view = new HintTextCell(context);
				break;
			case 3:
				view = new SwitchTextCell(context);
				view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
				break;
			case 6:
				view = new TextInfoPrivacyCell(context);
				break;
			// Type 4 and any unlisted type produce an EmptyCell 30 dp high with the section
			// background.
			case 4:
			default:
				view = new EmptyCell(context);
				((EmptyCell) view).setHeight(AndroidUtilities.dp(30.0F));
				view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
				break;
			}
			return new RecyclerListView.ListHolder(view);
		}
	}

	/**
	 * Receives edits from the moments child fragments. It is created with the fragment, so it
	 * exists before any child can be opened.
	 */
	MomentPrivacyFragment.PrivacyChangeListener settingListener = new MomentPrivacyFragment.PrivacyChangeListener() {

		@Override
		public void onPrivacyChanged(ContactManager.ContactSettings.Builder settingBuild, SettingDM setting) {
			// Applies the edit locally first so the list shows it before the save finishes.
			PrivacySettingsActivity.this.setting = setting;
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// A null builder means a local-only update with nothing to save. Otherwise saveSetting
			// runs, and on failure it reloads the stored setting.
			if (settingBuild != null) {
				saveSetting(settingBuild);
			}
		}
	};
}
