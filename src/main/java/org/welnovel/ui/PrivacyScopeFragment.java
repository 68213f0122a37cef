/*
 * Lets the user pick one visibility range from three radio rows, a friend set or a stranger set
 * chosen by the isFriend flag given at construction. Tapping a row only changes the in-memory
 * scope and reveals the done action; nothing is written until done is pressed. On done, applyScope
 * turns the chosen ScopeType into a numeric code, stores it in the SettingDM when one exists, and
 * fills the ContactSettings builder, and both are handed to the callback before the fragment
 * closes. Row positions are set by resetRows in onFragmentCreate, before createView builds the
 * adapter that reads them.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;

import srv.contact.ContactManager;

/**
 * 朋友圈可见范围设置
 */
public class PrivacyScopeFragment extends BaseFragment {
	/**
	 * Menu id of the done action; the back button arrives as -1 and is handled separately.
	 */
	private final static int DONE_ITEM_ID = 1;
	
	private ListAdapter adapter;
	private RecyclerListView listView;
	/**
	 * Filled only by applyScope and then passed to the callback, so its contents are meaningful
	 * only after done is pressed.
	 */
	ContactManager.ContactSettings.Builder contactSettings = ContactManager.ContactSettings.newBuilder();
	private boolean isFriend;
	MomentPrivacyFragment.PrivacyChangeListener callback;
	/**
	 * Currently selected option: it starts as the constructor's value, each row tap replaces it,
	 * and the adapter checks the row that matches it.
	 */
	ScopeType scope;
	/**
	 * May be null; applyScope then sends empty strings and default codes instead of stored values.
	 */
	private SettingDM setting;
	
	/**
	 * Adapter positions of the rows; -1 means the row is not shown, and only the friend or the
	 * stranger group is given real positions.
	 */
	private int friendOneMonRow = -1;
	private int friendHalfYearRow = -1;
	private int friendAllRow = -1;
	
	private int strangerSevenDayRow = -1;
	private int strangerHalfMonRow = -1;
	private int strangerAllNotRow = -1;
	
	private int spareRowA = -1;
	private int spareRowB = -1;
	private int itemCount;
	/**
	 * Hidden at first and shown once the user taps a row that differs from the current scope.
	 */
	private View doneIcon;
	
	/**
	 * isFriend fixes for the fragment's life which row group, title and setting field are used.
	 */
	public PrivacyScopeFragment(ScopeType scopeType, boolean isFriend, SettingDM settingDM, MomentPrivacyFragment.PrivacyChangeListener callback) {
		super();
		this.callback = callback;
		this.setting = settingDM;
		this.scope = scopeType;
		this.isFriend = isFriend;
	}
	
	/**
	 * 应用选择范围
	 */
	private void applyScope(ScopeType type, boolean isFriend) {
		// Friend ranges map to 1 to 3 and stranger ranges to 10 to 12, for example halfYear gives
		// 2 and halfMon gives 11; every enum constant has a case, so the 0 start value is never
		// sent.
		int scope = 0;
		switch (type) {
			case oneMon:
				scope = 3;
				break;
			case halfYear:
				scope = 2;
				break;
			case all:
				scope = 1;
				break;
			case sevenDay:
				scope = 10;
				break;
			case halfMon:
				scope = 11;
				break;
			case allNot:
				scope = 12;
				break;
			
		}
		// The notView and invisible fields are copied unchanged from the setting so the builder
		// carries the full settings record.
		contactSettings.setUserId(getUserConfig().getClientUserId());
		contactSettings.setNotView(setting == null ? "" : setting.getNotView());
		contactSettings.setInvisible(setting == null ? "" : setting.getInvisible());
		// Only the field for the edited group is overwritten, so the other group's stored code is
		// still sent, e.g. isFriend with halfYear sets visibleRange to 2 and leaves strangerView
		// as it was.
		if (setting != null) {
			if (isFriend) {
				setting.setVisibleRange(scope);
			} else {
				setting.setStrangerView(scope);
			}
		}
		// Read back from the setting after the write above; with a null setting the selection is
		// not used and the defaults 1 and 10 are sent.
		contactSettings.setVisibleRange(setting == null ? 1 : setting.getVisibleRange());
		contactSettings.setStrangerView(setting == null ? 10 : setting.getStrangerView());
	}
	
	/**
	 * Gives the active group positions 0, 1 and 2 in display order and sets itemCount to 3.
	 */
	private void resetRows() {
		friendOneMonRow = -1;
		friendHalfYearRow = -1;
		friendAllRow = -1;
		spareRowA = -1;
		spareRowB = -1;
		itemCount = 0;
		if (isFriend) {
			friendOneMonRow = itemCount++;
			friendHalfYearRow = itemCount++;
			friendAllRow = itemCount++;
		} else {
			strangerSevenDayRow = itemCount++;
			strangerHalfMonRow = itemCount++;
			strangerAllNotRow = itemCount++;
		}
		// The adapter is still null when this runs from onFragmentCreate, since createView builds
		// it later.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onFragmentCreate() {
		resetRows();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setBackButtonEnabled(true);
		if (isFriend) {
			actionBar.setTitle(LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope));
		} else {
			actionBar.setTitle(LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope));
		}
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				// Back leaves without applying anything, so taps made on this screen are
				// discarded.
				if (id == -1) {
					finishFragment();
				} else if (id == DONE_ITEM_ID) {
					// Stops here without closing when the fragment is no longer attached to an
					// activity.
					if (getParentActivity() == null) {
						return;
					}
					// applyScope runs only when there is a callback to receive the result; without
					// one, done just closes the screen.
					if (callback != null) {
						applyScope(scope, isFriend);
						callback.onPrivacyChanged(contactSettings, setting);
					}
					finishFragment();
				}
			}
		});
		
		doneIcon = actionBar.createMenu().addItemWithWidth(DONE_ITEM_ID, R.drawable.ic_done, AndroidUtilities.dp(56));
		doneIcon.setVisibility(View.GONE);
		actionBar.applyDefaultStyle();
		
		adapter = new ListAdapter(context);
		
		fragmentView = new FrameLayout(context);
		FrameLayout frameLayout = (FrameLayout) fragmentView;
		frameLayout.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
		
		listView = new RecyclerListView(context, null, null);
		ViewUtils.setLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, listView);
		listView.setVerticalScrollBarEnabled(false);
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.CENTER, 0.0F, 0.0F, 0.0F, 0.0F));

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Tapping the already selected option returns early, so the done icon stays hidden
				// and nothing is redrawn.
				if (isFriend) {
					if (position == friendOneMonRow) {
						if (scope == ScopeType.oneMon)
							return;
						scope = ScopeType.oneMon;
					} else if (position == friendHalfYearRow) {
						if (scope == ScopeType.halfYear)
							return;
						scope = ScopeType.halfYear;
					} else if (position == friendAllRow) {
						if (scope == ScopeType.all)
							return;
						scope = ScopeType.all;
					}
				} else {
					if (position == strangerSevenDayRow) {
						if (scope == ScopeType.sevenDay)
							return;
						scope = ScopeType.sevenDay;
					} else if (position == strangerHalfMonRow) {
						if (scope == ScopeType.halfMon)
							return;
						scope = ScopeType.halfMon;
					} else if (position == strangerAllNotRow) {
						if (scope == ScopeType.allNot)
							return;
						scope = ScopeType.allNot;
					}
					
				}
				
				// The whole list is rebound so the old row's radio clears and the new one is
				// checked.
				doneIcon.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		});
		
		return fragmentView;
	}
	
	@Override
	public ThemeDescription[] getThemeDescriptions() {
		// Maps the list cells, background and action bar to theme color keys so a theme change can
		// recolor them.
		return new ThemeDescription[] {
				new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUND, new Class[] { TextSettingsCell.class, HeaderCell.class, RadioCell.class }, null, null, null, "windowBackgroundWhite"),
				new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "windowBackgroundGray"),
				
				new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOW, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),
				
				new ThemeDescription(listView, ThemeDescription.FLAG_LISTSELECTOR, null, null, null, null, "listSelectorSDK21"),
				
				new ThemeDescription(listView, 0, new Class[] { View.class }, Theme.dividerPaint, null, null, "divider"),
				
				new ThemeDescription(listView, ThemeDescription.FLAG_SHADOW, new Class[]{SectionTextCell.class}, null, null, null, "windowBackgroundGrayShadow"),
				
				new ThemeDescription(listView, 0, new Class[] { TextSettingsCell.class }, new String[] { "textView" }, null, null, null, "windowBackgroundWhiteBlackText"),
				new ThemeDescription(listView, 0, new Class[] { TextSettingsCell.class }, new String[] { "valueTextView" }, null, null, null, "windowBackgroundWhiteValueText"),
				new ThemeDescription(listView, 0, new Class[] { SectionTextCell.class }, new String[] { "textView" }, null, null, null, "windowBackgroundWhiteGrayText4"),
				new ThemeDescription(listView, 0, new Class[] { HeaderCell.class }, new String[] { "textView" }, null, null, null, "windowBackgroundWhiteBlueHeader"),
				new ThemeDescription(listView, 0, new Class[] { RadioCell.class }, new String[] {"textView" }, null, null, null, "windowBackgroundWhiteBlackText"),
				
				new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOX, new Class[] { RadioCell.class }, new String[] { "radioButton" }, null, null, null, "radioBackground"),
				new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOXCHECK, new Class[] { RadioCell.class }, new String[] { "radioButton" }, null, null, null, "radioBackgroundChecked"),
		};
	}
	
	/**
	 * Every row is a RadioCell, so the adapter uses one view type and picks the label and check
	 * state by position.
	 */
	private class ListAdapter extends RecyclerListView.SelectionAdapter {
		private Context context;
		
		public ListAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			// Any row with an assigned position is tappable; all shown rows are radio options.
			int position = holder.getAdapterPosition();
			return position == friendAllRow || position == friendOneMonRow || position == friendHalfYearRow || position == spareRowB ||
					position == spareRowA || position == strangerSevenDayRow || position == strangerHalfMonRow || position == strangerAllNotRow;
		}
		
		@Override
		public int getItemCount() {
			return itemCount;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder creates only RadioCell views.
			RadioCell radioCell = (RadioCell) holder.itemView;
			if (isFriend) {
				if (position == friendOneMonRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					// The radio is checked only when scope equals this row's option, so exactly
					// one row in the group shows as checked when scope belongs to it.
					radioCell.setTextAndCheck(LocaleController.getString("FriendSettingOneMon", R.string.FriendSettingOneMon), scope == ScopeType.oneMon, true);
				} else if (position == friendHalfYearRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					radioCell.setTextAndCheck(LocaleController.getString("FriendSettingHalfYear", R.string.FriendSettingHalfYear), scope == ScopeType.halfYear, true);
				} else if (position == friendAllRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					radioCell.setTextAndCheck(LocaleController.getString("FriendSettingAll", R.string.FriendSettingAll), scope == ScopeType.all, true);
				}
			} else {
				if (position == strangerSevenDayRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					radioCell.setTextAndCheck(LocaleController.getString("StrangerSettingSevenDay", R.string.StrangerSettingSevenDay), scope == ScopeType.sevenDay, true);
				} else if (position == strangerHalfMonRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					radioCell.setTextAndCheck(LocaleController.getString("StrangerSettingHalfMon", R.string.StrangerSettingHalfMon), scope == ScopeType.halfMon, true);
				} else if (position == strangerAllNotRow) {
					radioCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					radioCell.setTextAndCheck(LocaleController.getString("StrangerSettingAllNot", R.string.StrangerSettingAllNot), scope == ScopeType.allNot, true);
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = new RadioCell(context);
			// Background is also set here so a freshly created cell is colored before its first
			// bind.
			view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
			return new RecyclerListView.ListHolder(view);
		}
	}
	
	/**
	 * The first three constants belong to the friend rows and the last three to the stranger rows;
	 * applyScope gives each its numeric code.
	 */
	public enum ScopeType {
		oneMon, halfYear, all, sevenDay, halfMon, allNot
	}
}
