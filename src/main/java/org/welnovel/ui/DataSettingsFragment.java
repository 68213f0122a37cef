/*
 * Builds the data-and-storage settings screen as a single RecyclerView list whose row positions
 * are numbered once in onFragmentCreate and kept in int fields. The click listener in createView
 * and the inner adapter both compare positions against those same fields, so the two always agree
 * on which row is which; onFragmentCreate must run before createView. A click either opens a
 * sub-screen, flips a stored setting and refreshes its row, or asks for confirmation and then
 * clears stored messages or dialogs behind a blocking loading dialog. That dialog is hidden when a
 * notificationHideLoading notification arrives or when a delayed runnable fires, whichever comes
 * first.
 */
package org.welnovel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLoader2;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialogBuilder;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.Cells.TextCell2;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.Cells.TextSwitchCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.settings.AutoSavePhotosFragment;
import org.welnovel.ui.settings.DataAutoDownloadFragment;
import org.welnovel.ui.settings.DataUsageFragment;

/**
 * Registers itself as a NotificationCenter delegate from onFragmentCreate until onFragmentDestroy,
 * only to hear when the clearing work reports that the loading dialog can be hidden.
 */
public class DataSettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Each row field holds the adapter position of one list row, assigned in onFragmentCreate; a
     * value of -1 means the row is not shown, which only the proxy rows can be.
     */
    private int autoDownloadSectionRow;
    private int dataUsageSectionRow;
    private int storageUsageRow;
    private int netUsageRow;

    private int callsSectionRow;
    private int useLessDataForCallsRow;
    private int chatSectionRow;
    private int clearMessagesRow;
    private int clearDialogsRow;
    private int proxySectionRow;
    private int proxySettingsRow;
    private int mobileRow;
    private int wifiRow;
    private int roamingRow;
    /**
     * Total rows reported by getItemCount: 18 fixed rows, or 20 when the two proxy rows are
     * appended.
     */
    private int rowCount;
    private int otherSectionRow;
    private int autoSavePhotosRow;
    private int autoplayGifsRow;
    private int changeConnectTypeRow;
    private int connectTypeHintRow;
    private int networkDiagnosisRow;
    /**
     * Created at the end of createView and shared by the clearing flow, didReceivedNotification
     * and the delayed hide runnable.
     */
    private LottieLoadingDialog loadingDialog;

    private RecyclerListView listView;
    private DataSettingsAdapter adapter;

    /**
     * Shows a two-button confirmation; the negative button only closes it, while the positive
     * button closes it first and then runs the callback with no arguments. Tapping outside also
     * closes it without running the callback.
     */
    private void showConfirmDialog(String message, NotificationCallback callback) {
        final AlertDialogBuilder builder = new AlertDialogBuilder(getParentActivity());
        builder.setCanceledOnTouchOutside(true);
        builder.setMessage(message);
        builder.listener = new AlertDialogBuilder.OnButtonClickListener() {
            @Override
            public void onNegativeClick() {
                builder.dismiss();
            }

            @Override
            public void onPositiveClick() {
                builder.dismiss();
                callback.onResult();
            }
        };
        builder.show();
    }

    /**
     * Dialog-dismiss hook from the base fragment; here it persists the download controller's
     * auto-download settings at that point.
     */
    @Override
    protected void onDialogDismiss(Dialog dialog) {
        getDownloadController().saveAutoDownloadSettings();
    }

    @Override
    public boolean onFragmentCreate() {
        // Added here and removed in onFragmentDestroy, so registration lasts exactly as long as
        // the fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.notificationHideLoading);
        // Positions are handed out sequentially from 0 in display order, so reordering these lines
        // reorders the rows: dataUsageSectionRow is 0, storageUsageRow 1, and so on up to
        // networkDiagnosisRow at 17, giving rowCount 18.
        int position = 0;
        this.dataUsageSectionRow = position++;
        this.storageUsageRow = position++;
        this.netUsageRow = position++;
        this.autoDownloadSectionRow = position++;
        this.mobileRow = position++;
        this.wifiRow = position++;
        this.roamingRow = position++;
        this.callsSectionRow = position++;
        this.useLessDataForCallsRow = position++;
        this.chatSectionRow = position++;
        this.clearMessagesRow = position++;
        this.clearDialogsRow = position++;
        this.otherSectionRow = position++;
        this.autoSavePhotosRow = position++;
        this.autoplayGifsRow = position++;
        this.changeConnectTypeRow = position++;
        this.connectTypeHintRow = position++;
        this.networkDiagnosisRow = position++;
        rowCount = position;

        // Proxy rows are appended after all fixed rows only when "vpEnabled" is true in the main
        // settings, e.g. proxySectionRow 18, proxySettingsRow 19 and rowCount 20. Otherwise they
        // are set to -1, which no adapter position equals, so every click and bind check skips
        // them.
        if (getMessagesController().getMainSettings().getBoolean("vpEnabled", false)) {
            this.proxySectionRow = rowCount++;
            this.proxySettingsRow = rowCount++;
        } else {
            this.proxySectionRow = -1;
            this.proxySettingsRow = -1;
        }

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Base teardown runs first, then the observer registered in onFragmentCreate is removed.
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.notificationHideLoading);
    }

    @Override
    public View createView(Context context) {
        // The back button reports item id -1 to the menu listener below, which closes this
        // fragment.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("DataSettings", R.string.DataSettings));
        actionBar.centerTitle();
        // On tablets the action bar does not reserve space for the status bar.
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Created before the list so it can be attached below; the click handlers also use it to
        // rebind single rows.
        adapter = new DataSettingsAdapter(context);

        // Root FrameLayout holds the list and, added later, the action bar.
        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        FrameLayout frameLayout = (FrameLayout) this.fragmentView;

        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollBarEnabled(false);
        ViewUtils.setLinearLayoutManager(context, 1, false, listView);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        listView.setAdapter(adapter);

        // Dispatches by comparing the clicked position against each row field in turn; rows absent
        // from isClickablePosition never reach here.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == storageUsageRow) {
                    presentFragment(new StorageUsageFragment());
                } else if (position == netUsageRow) {
                    presentFragment(new DataUsageFragment());
                } else if (position == useLessDataForCallsRow) {
                    // The single-choice dialog preselects the stored "VoipDataSaving" value,
                    // defaulting to 0 when nothing is stored.
                    final SharedPreferences pref = getMessagesController().getMainSettings();
                    Dialog dlg = AlertDialogHelper.createSingleChoiceDialog(getParentActivity(), DataSettingsFragment.this, new String[]{LocaleController.getString("UseLessDataNever", R.string.UseLessDataNever), LocaleController.getString("UseLessDataOnMobile", R.string.UseLessDataOnMobile), LocaleController.getString("UseLessDataAlways", R.string.UseLessDataAlways)}, LocaleController.getString("VoipUseLessData", R.string.VoipUseLessData), pref.getInt("VoipDataSaving", 0), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only choice indexes 0 to 2 are mapped to stored values; any other
                            // index leaves val at -1 and nothing is written. Example: picking the
                            // second option (index 1) stores 1, which onBindViewHolder later shows
                            // as the on-mobile label.
                            int val = -1;
                            switch (i) {
                                case 0:
                                    val = 0;
                                    break;
                                case 1:
                                    val = 1;
                                    break;
                                case 2:
                                    val = 2;
                                    break;
                            }
                            if (val != -1) {
                                pref.edit().putInt("VoipDataSaving", val).apply();
                            }
                            // Rebinding the clicked row makes its value text show the new choice
                            // immediately.
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
                    // Registered with the base fragment as its visible dialog before being shown.
                    setVisibleDialog(dlg);
                    dlg.show();

                } else if (position == mobileRow || position == roamingRow || position == wifiRow) {
                    // Maps the row to the code passed to DataAutoDownloadFragment: mobile 0, Wi-Fi
                    // 1, and roaming 2 as the fall-through case.
                    int connectionType;
                    if (position == mobileRow) {
                        connectionType = 0;
                    } else if (position == wifiRow) {
                        connectionType = 1;
                    } else {
                        connectionType = 2;
                    }
                    presentFragment(new DataAutoDownloadFragment(connectionType));
                } else if (position == autoSavePhotosRow) {
                    presentFragment(new AutoSavePhotosFragment());
                } else if (position == autoplayGifsRow) {
                    // After toggling, the switch is set from the value read back from
                    // MediaController rather than by assuming the flip succeeded.
                    MediaController.getInstance().toggleAutoplayGifs();
                    if (view instanceof SwitchTextCell) {
                        ((SwitchTextCell) view).setChecked(MediaController.getInstance().canAutoplayGifs());
                    }
                } else if (position == proxySettingsRow){
                    presentFragment(new ProxySettingsFragment());
                } else if (position == networkDiagnosisRow) {
                    presentFragment(new org.welnovel.ui.networkDetect.NetworkDiagnosisActivity());
                }else if(position == changeConnectTypeRow){
                    // Reads the current flag and stores its negation; the row is both rebound
                    // through the adapter and, when the clicked view is a switch cell, set
                    // directly to the new value.
                    boolean bol = getConnectionsManager().isChangeConnectType();
                    getConnectionsManager().setChangeConnectType(!bol);
                    adapter.notifyItemChanged(changeConnectTypeRow);
                    if(view instanceof SwitchTextCell){
                        ((SwitchTextCell) view).setChecked(!bol);
                    }
                }else if(position == clearMessagesRow || position == clearDialogsRow){
                    // Defaults to the clear-messages hint and swaps in the clear-dialogs hint for
                    // that row.
                    String str = LocaleController.getString("ClearMessageHint", R.string.ClearMessageHint);
                    if(position == clearDialogsRow){
                        str = LocaleController.getString("ClearDialogHint", R.string.ClearDialogHint);
                    }
                    showConfirmDialog(str, new NotificationCallback() {
                        @Override
                        public void onResult(Object... objects) {
                            // The loading dialog is shown before the storage calls. clearMessages
                            // gets true for the clear-messages row and false for the clear-dialogs
                            // row, and only the clear-dialogs row also calls clearDialogs.
                            loadingDialog.show();
                            getMessagesStorage().clearMessages(position == clearMessagesRow);
                            if(position == clearDialogsRow) {
                                getMessagesStorage().clearDialogs();
                            }
                            // Hide the loading dialog after a minute in case no notification arrives
                            view.postDelayed(this::run, 60000);
                        }
                        // Hides the loading dialog; used as the delayed fallback scheduled on the
                        // clicked view.
                        private void run(){
                            loadingDialog.hide();
                        }
                    });
                }
            }
        });

        // Added after the list so the action bar sits above it in the FrameLayout.
        frameLayout.addView(actionBar);

        // Made non-cancelable, and not closable by touching outside, so it stays up until the
        // clearing finishes or the timeout hides it.
        loadingDialog = new LottieLoadingDialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only notificationHideLoading is handled; it ends the clearing wait started from the
        // click listener.
        if (id == NotificationCenter.notificationHideLoading) {
            loadingDialog.hide();
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Maps list cells, the action bar and switch parts to theme color keys so a theme change
        // can recolor them.
        return new ThemeDescription[]{new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class, SwitchTextCell.class}, null, null, null, "windowBackgroundWhite"), new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"), new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"), new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"), new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"), new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"), new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"), new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{TextCell2.class}, null, null, null, "windowBackgroundGrayShadow"), new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"), new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteValueText"), new ThemeDescription(listView, 0, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteGrayText2"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchThumb"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchTrack"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchThumbChecked"), new ThemeDescription(listView, 0, new Class[]{SwitchTextCell.class}, new String[]{"checkBox"}, null, null, null, "switchTrackChecked")};
    }

    /**
     * Adapter that turns each row position into a view type and binds its text and state from
     * settings, MediaController, the connections manager and the download controller.
     */
    private class DataSettingsAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public DataSettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return isClickablePosition(position);
        }

        public boolean isClickablePosition(int position) {
            // Section headers and the connection-type hint row are left out, so they do not react
            // to clicks; proxySettingsRow at -1 matches no real position.
            return position == storageUsageRow || position == useLessDataForCallsRow || position == proxySettingsRow || position == netUsageRow || position == mobileRow || position == wifiRow || position == roamingRow || position == autoSavePhotosRow || position == autoplayGifsRow || position == changeConnectTypeRow || position == clearDialogsRow || position == clearMessagesRow || position == networkDiagnosisRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is a section header, 3 a switch row, 4 an auto-download row with summary, 5
            // the hint text, and 1 every other plain settings row.
            if (position == autoDownloadSectionRow || position == callsSectionRow || position == dataUsageSectionRow || position == proxySectionRow || position == otherSectionRow || position == chatSectionRow) {
                return 2;
            } else if (position == autoplayGifsRow || position == changeConnectTypeRow) {
                return 3;
            } else if (position == mobileRow || position == wifiRow || position == roamingRow) {
                return 4;
            } else if( position == connectTypeHintRow){
                return 5;
            } else {
                return 1;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Plain text rows are re-enabled each time they attach to the window.
            switch (holder.getItemViewType()) {
                case 1:
                    int position = holder.getAdapterPosition();
                    TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
                    textCell.setEnabled(true);
                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is chosen by view type, then by comparing the position with the row fields.
            switch (holder.getItemViewType()) {
                case 0:
                    holder.itemView.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    break;
                case 1:
                    TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
                    textCell.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));

                    if (position == storageUsageRow) {
                        textCell.setText(LocaleController.getString("StorageUsage", R.string.StorageUsage), true);
                    }else if(position == netUsageRow){
                        textCell.setText(LocaleController.getString("NetUsage", R.string.NetUsage), false);
                    }else if (position == useLessDataForCallsRow) {
                        String text = null;
                        // Turns the stored value 0, 1 or 2 into its label; any other stored value
                        // leaves the value text null.
                        switch (getMessagesController().getMainSettings().getInt("VoipDataSaving", 0)) {
                            case 0:
                                text = LocaleController.getString("UseLessDataNever", R.string.UseLessDataNever);
                                break;
                            case 1:
                                text = LocaleController.getString("UseLessDataOnMobile", R.string.UseLessDataOnMobile);
                                break;
                            case 2:
                                text = LocaleController.getString("UseLessDataAlways", R.string.UseLessDataAlways);
                                break;
                        }
                        textCell.setTextAndValue(LocaleController.getString("VoipUseLessData", R.string.VoipUseLessData), text, false);
                        // The value part of this row is recolored with the hint text color.
                        textCell.getValueTextView().setTextColor(Theme.getColor("key_global_hint_text_color"));
                    }else if (position == proxySettingsRow){
                        textCell.setText(LocaleController.getString("ProxySettings", R.string.ProxySettings), true);
                    } else if (position == networkDiagnosisRow) {
                        textCell.setText(LocaleController.getString("networkDiagnosis", R.string.networkDiagnosis), false);

                                    }else if (position == autoSavePhotosRow) {
                        textCell.setText(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos), true);
                    }else if(position == clearMessagesRow){
                        textCell.setText(LocaleController.getString("ClearMessage", R.string.ClearMessage), true);
                    }else if(position == clearDialogsRow){
                        textCell.setText(LocaleController.getString("ClearDialog", R.string.ClearDialog), false);
                    }
                    break;
                case 2:
                    // Header text is picked by matching the position against each section row
                    // field.
                    HintTextCell cell = (HintTextCell) holder.itemView;
                    if (position == autoDownloadSectionRow) {
                        cell.setText(LocaleController.getString("AutomaticMediaDownload", R.string.AutomaticMediaDownload));
                    } else if (position == dataUsageSectionRow) {
                        cell.setText(LocaleController.getString("DataUsage", R.string.DataUsage));
                    } else if (position == callsSectionRow) {
                        cell.setText(LocaleController.getString("Calls", R.string.Calls));
                    } else if (position == proxySectionRow) {
                        cell.setText(LocaleController.getString("Proxy", R.string.Proxy));
                    }else if(position == otherSectionRow){
                        cell.setText(LocaleController.getString("NetSettingOther", R.string.NetSettingOther));
                    } else if (position == chatSectionRow) {
                        cell.setText(LocaleController.getString("ChatSection", R.string.ChatSection));
                    }
                    break;

                case 3:
                    // Each switch row gets its label and its current state from its own source.
                    SwitchTextCell textCell4 = (SwitchTextCell) holder.itemView;
                    if (position == autoSavePhotosRow) {
                        textCell4.setTextChecked(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos), MediaController.getInstance().canSaveToGallery(), true);
                    } else if (position == autoplayGifsRow) {
                        textCell4.setTextChecked(LocaleController.getString("AutoplayGifs", R.string.AutoplayGifs), MediaController.getInstance().canAutoplayGifs(), true);
                    }else if(position == changeConnectTypeRow){
                        textCell4.setTextChecked(LocaleController.getString("changeConnectType", R.string.changeConnectType), getConnectionsManager().isChangeConnectType(),false);
                    }
                    break;
                case 4:
                    TextSwitchCell textCell5 = (TextSwitchCell) holder.itemView;
                    boolean enabled;
                    FileLoader2.Preset preset;
                    String text;
                    // Picks the label, the controller-level enabled flag and the current preset
                    // for the row; the else branch covers the roaming row.
                    if (position == mobileRow) {
                        text = LocaleController.getString("WhenUsingMobileData", R.string.WhenUsingMobileData);
                        enabled = getDownloadController().mobilePreset.enabled;
                        preset = getDownloadController().getCurrentMobilePreset();
                    } else if (position == wifiRow) {
                        text = LocaleController.getString("WhenConnectedOnWiFi", R.string.WhenConnectedOnWiFi);
                        enabled = getDownloadController().wifiPreset.enabled;
                        preset = getDownloadController().getCurrentWiFiPreset();
                    } else {
                        text = LocaleController.getString("WhenRoaming", R.string.WhenRoaming);
                        enabled = getDownloadController().roamingPreset.enabled;
                        preset = getDownloadController().getCurrentRoamingPreset();
                    }
                    // Each media kind is counted once even if several mask entries set its bit.
                    // Example: mask {1, 5, 0} sets photo from entry 0 (count 1) and video from
                    // entry 1 (count 2), while the photo bit in entry 1 is ignored, so count ends
                    // at 2.
                    StringBuilder builder = new StringBuilder();
                    boolean photoEnabled = false;
                    boolean videoEnabled = false;
                    boolean documentEnabled = false;
                    int count = 0;
                    // Mask bits 1, 4 and 8 stand for photo, video and document downloads
                    for (int a = 0; a < preset.mask.length; a++) {
                        if (!photoEnabled && (preset.mask[a] & 1) != 0) {
                            count++;
                            photoEnabled = true;
                        }
                        if (!videoEnabled && (preset.mask[a] & 4) != 0) {
                            count++;
                            videoEnabled = true;
                        }
                        if (!documentEnabled && (preset.mask[a] & 8) != 0) {
                            count++;
                            documentEnabled = true;
                        }
                    }
                    // The summary lists media kinds only when the preset is enabled and at least
                    // one kind was found; otherwise it shows the no-auto-download text.
                    if (preset.enabled && count != 0) {
                        if (photoEnabled) {
                            builder.append(LocaleController.getString("MediaPhoto", R.string.MediaPhoto));
                        }
                        if (videoEnabled) {
                            // A separator is appended only when something already precedes the
                            // video entry.
                            if (builder.length() > 0) {
                                builder.append("、 ");
                            }
                            builder.append(LocaleController.getString("MediaVideo", R.string.MediaVideo));
                            // Video is followed by its size limit, read from preset.sizes at the
                            // index FileLoader2.maskToIndex gives for bit 4, formatted for
                            // display.
                            builder.append(String.format(" (%1$s)", AndroidUtilities.formatFileSize(preset.sizes[FileLoader2.maskToIndex(4)], true)));
                        }
                        if (documentEnabled) {
                            if (builder.length() > 0) {
                                builder.append("、 ");
                            }
                            builder.append(LocaleController.getString("MediaDocument", R.string.MediaDocument));
                            // Documents get the same size suffix, using the index for bit 8.
                            builder.append(String.format(" (%1$s)", AndroidUtilities.formatFileSize(preset.sizes[FileLoader2.maskToIndex(8)], true)));
                        }
                    } else {
                        builder.append(LocaleController.getString("NoMediaAutoDownload", R.string.NoMediaAutoDownload));
                    }
                    // The switch shows as on only when at least one media kind was found and the
                    // controller's enabled flag for this connection is true; that flag is read
                    // separately from preset.enabled.
                    textCell5.setTitleValueCheckAndMultiline(text, builder, (photoEnabled || videoEnabled || documentEnabled) && enabled, 0, true, true);
                    break;
                case 5:
                    TextView textView = (TextView) holder.itemView;
                    // The text row only ever holds the connection-type hint.
                    if (position == connectTypeHintRow) {
                        textView.setText(LocaleController.getString("changeConnectTypeHint", R.string.changeConnectTypeHint));
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Builds a fresh cell for each view type; the three cell kinds that hold settings get
            // a white background here, once per created view.
            View view = null;
            switch (viewType) {
                case 0:
                    view = new TextCell2(context);
                    break;
                case 1:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new HintTextCell(context);
                    break;
                case 3:
                    view = new SwitchTextCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 4:
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 5:
                    // The hint text view is styled through CellStyler and aligned right for
                    // right-to-left locales, left otherwise, and vertically centered.
                    TextView textView = new TextView(context);
                    CellStyler.applyTextStyle(textView, 1, 12.0F, "key_global_hint_label_text_color");
                    int alignFlag = Gravity.LEFT;
                    if (LocaleController.isRTL) {
                        alignFlag = Gravity.RIGHT;
                    }
                    textView.setGravity(alignFlag | Gravity.CENTER_VERTICAL);
                    textView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(10), AndroidUtilities.dp(20), AndroidUtilities.dp(20));
                    textView.setBackgroundColor(Theme.getColor("background_global"));
                    view = textView;
                    break;
            }
            // Each holder wraps its cell at full width with a height that follows the content.
            return ViewHolderFactory.create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, view, view);
        }
    }

}
