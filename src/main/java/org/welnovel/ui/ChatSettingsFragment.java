/*
 * Builds the chat settings list in a RecyclerListView. updateRows gives each row (wallpaper, theme
 * heading, auto theme, day and dark theme, text size, send-by-enter and the spacers) a position
 * and stores it in an index field. The adapter maps positions back to view types and contents by
 * comparing them with those fields, and the click listener does the same to pick an action. The
 * rows are rebuilt on creation, on each themeListUpdated notification, and on resume when the
 * stored auto-theme flag no longer matches the cached one. Tapping a theme row applies it through
 * switchTheme and closes this screen.
 */
package org.welnovel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.Cells.TextDetailSettingsCell;
import org.welnovel.ui.Cells.ThemeCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.Cells.RadioCell;
import android.widget.NumberPicker;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;

public class ChatSettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	/**
	 * Number of list rows as counted by updateRows; the adapter reports it as its item count.
	 */
	private int rowCount;
	/**
	 * Row positions filled in by updateRows; -1 marks a row that is not placed in the list.
	 */
	private int topSpacerRow = -1;
	private int chatBackgroundRow = -1;
	private int themeRow = -1;
	private int lightThemeRow = -1;
	private int darkThemeRow = -1;
	private int autoThemeRow = -1;
	private int textSizeRow = -1;
	private int placeholderRow = -1;
	private int middleSpacerRow = -1;
	private int bottomSpacerRow = -1;
	private int sendByEnterRow = -1;

	private SharedPreferences.Editor prefsEditor;
	/**
	 * Cached copy of the "isAutoTheme" preference; onResume compares it with the stored value to
	 * tell whether the auto-theme row's text must be rebuilt.
	 */
	private boolean autoThemeEnabled;
	private boolean needsRefresh;

	private View contentView;
	private RecyclerListView listView;
	private ChatSettingsAdapter adapter;
	private static final int ROW_TYPE_TEXT_VALUE = 1;

	/**
	 * Reads the enclosing fragment's row fields directly, so it always reflects the layout from
	 * the most recent updateRows call.
	 */
	private class ChatSettingsAdapter extends RecyclerListView.SelectionAdapter {
		private Context context;

		public ChatSettingsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemCount() {
			return rowCount;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int position = holder.getAdapterPosition();
			return position == chatBackgroundRow || position == textSizeRow
					|| position == lightThemeRow || position == darkThemeRow
					|| position == sendByEnterRow || position == autoThemeRow;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
				case 0:
					view = new EmptyCell(context);
					break;
				case 1:
					view = new TextDetailSettingsCell(context);
					view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					((TextDetailSettingsCell) view).setValueTextColor(Theme.getColor("key_section_text_color2"));
					((TextDetailSettingsCell) view).adjustLayout();
					break;
				case 2:
					view = new SectionTextCell(context);
					break;
				case 3:
					view = new HintTextCell(context);
					break;
				case 4:
					view = new ThemeCell(context);
					view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					break;
				default:
					view = new EmptyCell(context);
					break;
				case 6:
					view = new SwitchTextCell(context);
					view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					break;
			}
			return new RecyclerListView.ListHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 1:
					TextDetailSettingsCell textCell = (TextDetailSettingsCell) holder.itemView;
					if (position == textSizeRow) {
						textCell.setTextAndValue(LocaleController.getString("TextSize", R.string.TextSize), "", true);
					} else if (position == chatBackgroundRow) {
						textCell.setTextAndValue(LocaleController.getString("ChatBackground", R.string.ChatBackground), "", true);
					} else if (position == autoThemeRow) {
						// The value text comes from the cached flag, not the preference, so it
						// changes only after onFragmentCreate or onResume refreshes
						// autoThemeEnabled.
						String value;
						if (autoThemeEnabled) {
							value = LocaleController.getString("FollowSystem", R.string.FollowSystem);
						} else {
							value = LocaleController.getString("Disable", R.string.Disable);
						}
						textCell.setTextValueAndIcon(LocaleController.getString("AutoOpenTheme", R.string.AutoOpenTheme), value, R.drawable.btn_menulist_arrow_r, true);
					}
					break;
				case 3:
					HintTextCell hintCell = (HintTextCell) holder.itemView;
					if (position == themeRow) {
						hintCell.setText(LocaleController.getString("Theme", R.string.Theme));
					}
					break;
				case 4:
					ThemeCell themeCell = (ThemeCell) holder.itemView;
					if (position == lightThemeRow) {
						// Entries 0 and 1 of Theme.themes back the day and dark rows, so that list
						// needs at least two entries.
						themeCell.setTheme(Theme.themes.get(0), true);
					} else if (position == darkThemeRow) {
						themeCell.setTheme(Theme.themes.get(1), true);
					}
					break;
				case 5:
					EmptyCell emptyCell = (EmptyCell) holder.itemView;
					// Spacer rows are EmptyCells set to a fixed 20dp height.
					emptyCell.setHeight(AndroidUtilities.dp(20));
					break;
				case 6:
					SwitchTextCell cell = (SwitchTextCell) holder.itemView;
					if (position == sendByEnterRow) {
						// The switch is re-read from AppConfig on every bind, so it always shows
						// the stored setting.
						cell.setTextChecked(LocaleController.getString("SendByEnter", R.string.SendByEnter), AppConfig.INSTANCE.isSendByEnter(), false);
					}
					break;
			}
		}

		@Override
		public int getItemViewType(int i) {
			if (i == chatBackgroundRow || i == textSizeRow || i == autoThemeRow) {
				return 1;
			} else if (i == themeRow) {
				return 3;
			} else if (i == lightThemeRow || i == darkThemeRow) {
				return 4;
			} else if (i == middleSpacerRow || i == topSpacerRow || i == bottomSpacerRow) {
				return 5;
			} else if (i == sendByEnterRow) {
				return 6;
			}
			return 0;
		}
	}

	@Override
	public boolean onFragmentCreate() {
		// Read before the rows are laid out so the first bind of the auto-theme row already shows
		// the stored choice.
		autoThemeEnabled = getAccountConfig().getPreferences().getBoolean("isAutoTheme", false);
		updateRows();
		updateRows();
		// Removed again in onFragmentDestroy; each themeListUpdated in between rebuilds the rows.
		getNotificationCenter().addObserver(this, NotificationCenter.themeListUpdated);
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.themeListUpdated);
	}

	private void toggleSendByEnter(View v) {
		// Flips the stored setting, then sets the tapped switch directly so it changes without
		// waiting for a rebind; any other kind of view only gets the setting changed.
		boolean send = AppConfig.INSTANCE.isSendByEnter();
		AppConfig.INSTANCE.setSendByEnter(!send);
		if (v instanceof SwitchTextCell) {
			((SwitchTextCell) v).setChecked(!send);
		}
	}

	/**
	 * Offers sizes from 12 to 30, starting at MessagesController.fontSize. Done writes the pick to
	 * both AppConfig and the static field, then redraws only the given row. Nothing is shown when
	 * no parent activity is attached.
	 */
	private void showTextSizeDialog(final int position) {
		if (getParentActivity() == null) {
			return;
		}
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		builder.setTitle(LocaleController.getString("TextSize", R.string.TextSize));

		NumberPicker picker = new NumberPicker(getParentActivity(), null);
		picker.setMinValue(12);
		picker.setMaxValue(30);
		picker.setValue(MessagesController.fontSize);
		builder.setView(picker);

		builder.setPositiveButton(LocaleController.getString("Done", R.string.Done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				AppConfig.INSTANCE.setFontSize(picker.getValue());
				MessagesController.fontSize = picker.getValue();
				if (adapter != null) {
					adapter.notifyItemChanged(position);
				}
			}
		});

		showDialog(builder.create());
	}

	private void reloadRows() {
		updateRows();
	}

	private void closePhotoViewer() {
		PhotoViewer.getInstance().closePhoto();
	}

	private void showFloodError() {
		// Shows a one-button notice with the flood-control message, and returns without showing
		// anything when no activity is attached.
		if (getParentActivity() == null) {
			return;
		}
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
		builder.setMessage(LocaleController.getString("PrivacyFloodControlError", R.string.PrivacyFloodControlError));
		builder.setNeutralButton(LocaleController.getString("OK", R.string.OK), null);
		showDialog(builder.create());
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("SettingChatSetting", R.string.SettingChatSetting));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				}
			}
		});
		actionBar.applyDefaultStyle();

		// The editor is taken from the current account's preferences each time the view is made.
		prefsEditor = getAccountConfig().getPreferences().edit();

		// Created before the list so setAdapter below can use it; updateRows notifies the adapter
		// only once it is non-null.
		adapter = new ChatSettingsAdapter(context);

		fragmentView = new FrameLayout(context);
		FrameLayout frameLayout = (FrameLayout) fragmentView;
		frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

		listView = new RecyclerListView(context, null, null);
		ViewUtils.setLinearLayoutManager(context,1,false,listView);
		listView.setVerticalScrollBarEnabled(false);
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// Day theme: applies index 0, closes this screen, then records on the main
				// MessagesController that dark was not chosen.
				if (position == lightThemeRow) {
					switchTheme(0);
					finishFragment();
					MessagesController.getMainInstance().darkThemeSelected = false;
				} else if (position == chatBackgroundRow) {
					presentFragment(new WallpapersSettings(), false, true);
				} else if (position == darkThemeRow) {
					// Skips the switch only when a dark theme is already active under automatic
					// night mode. For example, with dark current and autoNightMode true the test
					// is false || false, so the tap does nothing.
					if (!Theme.isCurrentThemeDark() || !MessagesController.getMainInstance().autoNightMode) {
						switchTheme(1);
						finishFragment();
						MessagesController.getMainInstance().darkThemeSelected = true;
					}
				} else if (position == textSizeRow) {
					presentFragment(new org.welnovel.ui.ptactivities.MessageSizeActivity());
				} else if (position == sendByEnterRow) {
					// The tapped view is passed on so its switch can flip at once.
					toggleSendByEnter(view);
				} else if (position == autoThemeRow) {
					presentFragment(new AutoThemeFragment(), false, true);
				}
			}
		});

		return fragmentView;
	}

	/**
	 * Puts the chosen entry of Theme.themes (0 day, 1 dark) in use, kept by Theme, and has the
	 * screens under this one built again in its colours.
	 */
	private void switchTheme(int index) {
		Theme.applyTheme(Theme.themes.get(index));
		// Each follow-up step needs its target: the navigation refresh runs only when the activity
		// is a LaunchActivity, and the rebuild and redraw run only when the layout and adapter
		// exist.
		if (getParentActivity() instanceof LaunchActivity) {
			((LaunchActivity) getParentActivity()).refreshNavigationState();
		}
		if (parentLayout != null) {
			parentLayout.rebuildAllFragmentViews(false, false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The preference may have changed on AutoThemeFragment while this screen was hidden. If it
		// differs, the cached flag is flipped to match and the rows are rebuilt so the auto row
		// shows the new text.
		if (autoThemeEnabled != getAccountConfig().getPreferences().getBoolean("isAutoTheme", false)) {
			autoThemeEnabled = !autoThemeEnabled;
			updateRows();
		}
		needsRefresh = false;
	}

	/**
	 * Places rows from position 0 in a fixed order, counting rowCount up for each one placed. With
	 * the day row shown: spacer 0, wallpaper 1, heading 2, auto 3, day 4, dark 5, spacer 6, text
	 * size 7, spacer 8, send-by-enter 9, giving rowCount 10. With the day row hidden, every later
	 * row moves up one and rowCount is 9.
	 */
	private void updateRows() {
		// Reset first so that a row left out below keeps -1 rather than an old position.
		lightThemeRow = -1;
		darkThemeRow = -1;
		textSizeRow = -1;
		bottomSpacerRow = -1;
		sendByEnterRow = -1;

		rowCount = 0;
		topSpacerRow = rowCount++;
		chatBackgroundRow = rowCount++;
		themeRow = rowCount++;
		autoThemeRow = rowCount++;
		// the light theme row is hidden while a dark theme is active in automatic night mode
		if (Theme.isCurrentThemeDark() && MessagesController.getMainInstance().autoNightMode) {
			lightThemeRow = -1;
		} else {
			lightThemeRow = rowCount++;
		}
		darkThemeRow = rowCount++;
		middleSpacerRow = rowCount++;
		textSizeRow = rowCount++;
		bottomSpacerRow = rowCount++;
		sendByEnterRow = rowCount++;

		// Skipped when called from onFragmentCreate, before createView has made the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public ThemeDescription[] getThemeDescriptions() {
		return new ThemeDescription[]{
				new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class, HeaderCell.class, RadioCell.class}, null, null, null, "windowBackgroundWhite"),
				new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),
				new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),
				new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),
				new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{SectionTextCell.class}, null, null, null, "windowBackgroundGrayShadow"),
				new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
				new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteValueText"),
				new ThemeDescription(listView, 0, new Class[]{SectionTextCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4"),
				new ThemeDescription(listView, 0, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader"),

				new ThemeDescription(listView, 0, new Class[]{RadioCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
				new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOX, new Class[]{RadioCell.class}, new String[]{"radioButton"}, null, null, null, "radioBackground"),
				new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOXCHECK, new Class[]{RadioCell.class}, new String[]{"radioButton"}, null, null, null, "radioBackgroundChecked"),

		};
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// A changed theme list can change whether the day row is shown, so the whole layout is
		// recomputed.
		if (id == NotificationCenter.themeListUpdated) {
			updateRows();
		}
	}

	/**
	 * Catches any exception thrown while a link handles a touch, logs it through FileLog, and
	 * reports the touch as not handled by returning false.
	 */
	private static class SafeLinkMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			try {
				return super.onTouchEvent(widget, buffer, event);
			} catch (Exception e) {
				FileLog.error(e);
			}
			return false;
		}
	}
}
