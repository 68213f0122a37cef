/*
 * Shows a moments privacy screen: a hint row followed by four rows that each open a sub-screen,
 * with the current choice or a user count as the row's value. onFragmentCreate registers two
 * notification observers and fixes the row positions. createView builds the list and starts
 * loading the settings, and each load result is stored in the shared settings field before a
 * refresh is posted to the UI thread. Sub-screens get the current model and privacyListener, and a
 * change they report replaces the model and, when a builder comes with it, is saved. A failed save
 * shows a toast and reloads.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.TextDetailSettingsCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;

import srv.contact.ContactManager;

public class MomentPrivacyFragment extends BaseFragment implements
    NotificationCenter.NotificationCenterDelegate {

  /**
   * Row indices start at -1 so that no adapter position matches them before updatePositions runs;
   * after it they are 0 for the hint row and 1 to 4 for the setting rows.
   */
  private int watchRulePosition = -1;
  private int noAllowWatchPosition = -1;
  private int noWatchPosition = -1;
  private int allowScopePosition = -1;
  private int strangerScopePosition = -1;
  /**
   * Number of list rows, which is 5 once updatePositions has run and 0 before.
   */
  private int itemCount;

  private RecyclerListView listView;
  private PrivacyListAdapter adapter;

  /**
   * Holds the latest model from a load, save or sub-screen; it stays null until the first
   * callback, and every reader falls back to a default value on null.
   */
  private SettingDM settings;

  /**
   * Handed to every sub-screen so that its changes come back through onPrivacyChanged.
   */
  PrivacyChangeListener privacyListener = this::onPrivacyChanged;

  public MomentPrivacyFragment() {
  }

  public static void ignoreThrowable(Throwable ignored) {
  }

  /**
   * Sends the refresh to the UI thread, whatever thread the controller callback runs on.
   */
  private void postNotifyDataSetChanged() {
    AndroidUtilities.runOnUIThread(this::notifyAdapterChanged);
  }

  /**
   * Maps the friend range codes 1, 2 and 3 to their localized labels; any other code gives an
   * empty string, so the row shows no value.
   */
  private String visibleRangeText(int visibleRange) {
    switch (visibleRange) {
      case 1: return LocaleController.getString("FriendSettingAll", R.string.FriendSettingAll);
      case 2: return LocaleController.getString("FriendSettingHalfYear", R.string.FriendSettingHalfYear);
      case 3: return LocaleController.getString("FriendSettingOneMon", R.string.FriendSettingOneMon);
      default: return "";
    }
  }

  /**
   * Maps the stranger range codes 10, 11 and 12 to labels; for example 11 gives the half-month
   * text, and an unknown code gives an empty string.
   */
  private String strangerRangeText(int visibleRange) {
    switch (visibleRange) {
      case 10: return LocaleController.getString("StrangerSettingSevenDay", R.string.StrangerSettingSevenDay);
      case 11: return LocaleController.getString("StrangerSettingHalfMon", R.string.StrangerSettingHalfMon);
      case 12: return LocaleController.getString("StrangerSettingAllNot", R.string.StrangerSettingAllNot);
      default: return "";
    }
  }

  /**
   * Loads for the current client user; both success callbacks store the model and refresh, while
   * an error only reaches logException, so a failed load leaves the previous rows on screen.
   */
  private void loadSettings() {
    getMomentsController().loadPrivacySettings(getUserConfig().getClientUserId(), this::onSettingsLoaded,
        this::onSettingsUpdated, MomentPrivacyFragment::logException);
  }

  private void notifyAdapterChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Rows are matched by stored position, so a click on the hint row or on any unmatched position
   * does nothing.
   */
  private void onItemClick(View view, int position) {
    if (position == noAllowWatchPosition) {
      presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.WatchType.NoAllowWath, settings,
          privacyListener));
    } else if (position == noWatchPosition) {
      presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.WatchType.NoWath, settings,
          privacyListener));
    } else if (position == allowScopePosition) {
      // Preselects the scope from the stored code: null settings gives all, 2 gives halfYear, and
      // 3 or any unknown code falls through to oneMon.
      PrivacyScopeFragment.ScopeType type;
      if (settings == null) type = PrivacyScopeFragment.ScopeType.all;
      else {
        switch (settings.getVisibleRange()) {
          case 1: type = PrivacyScopeFragment.ScopeType.all; break;
          case 2: type = PrivacyScopeFragment.ScopeType.halfYear; break;
          case 3: default: type = PrivacyScopeFragment.ScopeType.oneMon; break;
        }
      }
      // The friend scope screen gets true and the stranger one false; this flag and the
      // preselected type are the only differences between the two calls.
      presentFragment(new PrivacyScopeFragment(type, true, settings, privacyListener));
    } else if (position == strangerScopePosition) {
      PrivacyScopeFragment.ScopeType type;
      // With no settings this preselects all, although the row itself shows the label for code 10
      // in that case; 12 or any unknown code maps to allNot.
      if (settings == null) type = PrivacyScopeFragment.ScopeType.all;
      else {
        switch (settings.getStrangerView()) {
          case 10: type = PrivacyScopeFragment.ScopeType.sevenDay; break;
          case 11: type = PrivacyScopeFragment.ScopeType.halfMon; break;
          case 12: default: type = PrivacyScopeFragment.ScopeType.allNot; break;
        }
      }
      presentFragment(new PrivacyScopeFragment(type, false, settings, privacyListener));
    }
  }

  private void onSettingsLoaded(SettingDM dm) {
    settings = dm;
    postNotifyDataSetChanged();
  }

  private void onSettingsUpdated(SettingDM dm) {
    settings = dm;
    postNotifyDataSetChanged();
  }

  /**
   * Errors are written to the log only when the analytics flag is set; otherwise they are dropped
   * without trace.
   */
  private static void logException(Throwable t) {
    if (BuildInfo.ENABLE_ANALYTICS) {
      FileLog.e(t);
    }
  }

  /**
   * The builder parameter hides the settings field, so this.settings is the model and settings is
   * the builder. A null builder updates only the local model and saves nothing.
   */
  private void onPrivacyChanged(ContactManager.ContactSettings.Builder settings, SettingDM m) {
    this.settings = m;
    // The rows are refreshed with the new model right away, before any save completes.
    updatePositions();
    if (settings != null) {
      saveSettings(settings);
    }
  }

  private static void swallowThrowable(Throwable ignored) {
  }

  /**
   * Only a successful save replaces the stored model. On failure the user is told, and the stored
   * settings are read and shown again in place of the passed-in model.
   */
  private void saveSettings(ContactManager.ContactSettings.Builder settings) {
    // On success the model returned by the controller replaces the one the sub-screen passed in.
    getMomentsController().saveSettings(settings, this::onSettingsSaved, (error) -> {
      ToastUtils2.showToast("savefailed", R.string.savefailed, ApplicationLoader.appContext, 0);
      // The reload runs after the toast and puts the stored settings back on screen.
      loadSettings();
    });
  }

  private void onSettingsSaved(SettingDM dm) {
    this.settings = dm;
    updatePositions();
  }

  /**
   * The row order is fixed: the hint row at 0, then the no-allow, no-watch, friend scope and
   * stranger scope rows at 1 to 4, giving itemCount 5. The adapter check matters because the first
   * call, from onFragmentCreate, runs before createView makes the adapter.
   */
  private void updatePositions() {
    watchRulePosition = 0;
    int position = 1;
    noAllowWatchPosition = position++;
    noWatchPosition = position++;
    allowScopePosition = position++;
    strangerScopePosition = position++;
    itemCount = position;

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onFragmentCreate() {
    // Each observer added here must be removed in onFragmentDestroy; keep the two lists matched
    // when adding a notification.
    getNotificationCenter().addObserver(this, NotificationCenter.privacySettingsChanged);
    getNotificationCenter().addObserver(this, NotificationCenter.momentSettingsChanged);
    updatePositions();
    return true;
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    getNotificationCenter().removeObserver(this, NotificationCenter.privacySettingsChanged);
    getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingsChanged);
  }

  @Override
  public View createView(Context context) {

    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setAllowOverlayTitle(true);

    actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
      @Override
      public void onItemClick(int id) {
        // Only item id -1 closes the screen; any other id is ignored.
        if (id == -1) {
          finishFragment();
        }
      }
    });
    actionBar.applyDefaultStyle();

    // The adapter exists before the list and before the first load, so later refreshes find it.
    adapter = new PrivacyListAdapter(context);

    FrameLayout layout = new FrameLayout(context);
    fragmentView = layout;
    layout.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
    // The list is stored in its field inside this call, so the lines below can use listView.
    ViewUtils.setLinearLayoutManager(context, 1, false, listView = new RecyclerListView(context,null,null));
    listView.setVerticalScrollBarEnabled(false);
    // The list fills the frame with a top margin of 15 that leaves a gap above the first row.
    layout.addView(
        listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0, 15.0f, 0, 0.0f));
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this::onItemClick);

    // Loading starts only once the view and adapter exist, so the posted refresh can redraw the
    // rows.
    loadSettings();

    return fragmentView;
  }

  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
    // Both notifications lead to the same full reload of the settings from the controller; their
    // arguments are not used.
    if (id == NotificationCenter.privacySettingsChanged) {
      loadSettings();
    } else if (id == NotificationCenter.momentSettingsChanged) {
      loadSettings();
    }
  }

  @Override
  public ThemeDescription[] getThemeDescriptions() {
    // Links list cells, the frame and action bar parts to theme color keys so a theme change
    // recolors them.
    return new ThemeDescription[]{

        new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{ TextSettingsCell.class,
            HeaderCell.class, RadioCell.class},
            null,null,null,"windowBackgroundWhite"),

        new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND,null,null,null,
            null,"windowBackgroundGray"),
        new ThemeDescription(actionBar,ThemeDescription.FLAG_BACKGROUND,null,null,null,
            null,"actionBarDefault"),
        new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR,null,null,null,
            null,"actionBarDefault"),
        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR,null,null,null,
            null,"actionBarDefaultIcon"),
        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR,null,null,null,
            null,"actionBarDefaultTitle"),
        new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR,null,null,null,
            null,"actionBarDefaultSelector"),
        new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR,null,null,null,
            null,"listSelectorSDK21"),
        new ThemeDescription(listView, 0,new Class[]{View.class}, Theme.dividerPaint,null,
            null,"divider"),
        new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER,new Class[]{ SectionTextCell.class },
            null,null,null,"windowBackgroundGrayShadow"),

        new ThemeDescription(listView, 0,new Class[]{ TextSettingsCell.class }, new String[]{"textView"},null,null,
            null,"windowBackgroundWhiteBlackText"),
        new ThemeDescription(listView, 0,new Class[]{ TextSettingsCell.class }, new String[]{"valueTextView"},null,null,
            null,"windowBackgroundWhiteValueText"),

        new ThemeDescription(listView, 0,new Class[]{ SectionTextCell.class }, new String[]{"textView"},null,null,
            null,"windowBackgroundWhiteGrayText4"),
        new ThemeDescription(listView, 0,new Class[]{ HeaderCell.class }, new String[]{"textView"},null,null,
            null,"windowBackgroundWhiteBlueHeader"),
        new ThemeDescription(listView, 0,new Class[]{ RadioCell.class }, new String[]{"textView"},null,null,
            null,"windowBackgroundWhiteBlackText"),
        new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOX,new Class[]{ RadioCell.class }, new String[]{"radioButton"},null,null,
            null,"radioBackground"),
        new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOXCHECK,new Class[]{ RadioCell.class }, new String[]{"radioButton"},null,null,
            null,"radioBackgroundChecked"),
    };
  }

  /**
   * Rows depend on the outer fragment's position fields and settings model, so it must be
   * refreshed after either changes.
   */
  private class PrivacyListAdapter extends RecyclerListView.SelectionAdapter {

    private Context context;

    public PrivacyListAdapter(Context context) {
      this.context = context;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
      // Only the four setting rows react to taps; the hint row and any other position are
      // disabled.
      int position = holder.getAdapterPosition();
      return position == allowScopePosition ||
          position == noAllowWatchPosition ||
          position == noWatchPosition ||
          position == strangerScopePosition;
    }

    @Override
    public int getItemCount() {
      return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
      // Setting rows use type 1 and the hint row type 2; type 0 covers any other position, though
      // with five rows none is left over.
      if (position == noAllowWatchPosition ||
          position == noWatchPosition ||
          position == allowScopePosition ||
          position == strangerScopePosition) {
        return 1;
      } else if (position == watchRulePosition) {
        return 2;
      } else {
        return 0;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch (holder.getItemViewType()) {
        case 0: {
        } break;
        case 1: {
          TextDetailSettingsCell cell = (TextDetailSettingsCell) holder.itemView;
          // The value is the number of listed ids that the messages controller knows as users,
          // shown empty rather than as 0.
          if (position == noAllowWatchPosition) {
            int count = 0;
            ArrayList<Integer> ids = null;
            if (settings != null && !settings.getInvisible().isEmpty()) {
              ids = AndroidUtilities.toIntegerList(settings.getInvisible());
              // Drop ids that have no known user
              for (int index = 0; index < ids.size(); index++) {
                Integer id = ids.get(index);
                if (getMessagesController().getUser(id) == null) {
                  ids.remove(index);
                  index--;
                }
              }
              count = ids.size();
            }
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // The value is the count as text; a count of 0 shows an empty value instead of "0".
            cell.setTextAndValue(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch), count == 0 ? "" : ("" + count), true);
          } else if (position == noWatchPosition) {

            int count = 0;
            ArrayList<Integer> ids = null;
            // Same counting as the row above, applied to the not-view id list.
            if (settings != null && !settings.getNotView().isEmpty()) {
              ids = AndroidUtilities.toIntegerList(settings.getNotView());
              // Drop ids that have no known user
              for (int index = 0; index < ids.size(); index++) {
                Integer id = ids.get(index);
                if (getMessagesController().getUser(id) == null) {
                  ids.remove(index);
                  index--;
                }
              }
              count = ids.size();
            }
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cell.setTextAndValue(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), count == 0 ? "" : ("" + count), true);
          } else if (position == allowScopePosition) {
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // With no settings yet, the label for code 1 is shown as the default.
            cell.setTextAndValue(LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope), settings != null ? visibleRangeText(settings.getVisibleRange()) : visibleRangeText(1), true);
          } else if (position == strangerScopePosition) {
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // With no settings yet, the label for code 10 is shown as the default.
            cell.setTextAndValue(LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope), settings != null ? strangerRangeText(settings.getStrangerView()) : strangerRangeText(10), true);
          }
        } break;
        case 2: {
          HintTextCell cell = (HintTextCell) holder.itemView;
          // Holders are recycled, so the cell is reset before its text is set again.
          cell.reset();
          if (position  == watchRulePosition) {
            cell.setText(LocaleController.getString("FriendSettingWatchRule", R.string.FriendSettingWatchRule));
          }
        } break;
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = null;
      switch (viewType) {
        case 0: {

        } break;
        case 1: {
          view = new TextDetailSettingsCell(context);
          // Each new type 1 cell gets its background, text color and layout here; onBindViewHolder
          // then sets only its background and texts.
          view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
          ((TextDetailSettingsCell) view).setTextColor(Theme.getColor("key_section_text_color2"));
          ((TextDetailSettingsCell) view).initLayout();
        }break;
        case 2: {
          view = new HintTextCell(context);
        } break;
      }
      return new RecyclerListView.ListHolder(view);
    }
  }

  /**
   * Lets a sub-screen pass back a builder to save along with the new model; a null builder means
   * only the model changes.
   */
  public interface PrivacyChangeListener {
    void onPrivacyChanged(ContactManager.ContactSettings.Builder settings, SettingDM dm);
  }
}
