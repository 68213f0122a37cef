/*
 * Shows one scrolling settings list for an account: its bindings (phone, email, Apple, Google),
 * its security entries (login password, passcode, two-step, auto-delete, multi-device login,
 * network invite code) and account deletion. updateRows gives each shown row a position and sets
 * rowCount, and the adapter's view type, binding and enabled checks and onItemClick all compare
 * positions against those fields, so the rows must be rebuilt whenever accountInfo or the
 * bound-phone state changes. accountInfo comes from loadBindInfo on create and is replaced on
 * ACCOUNT_INFO_UPDATED, while the notifications registered in onFragmentCreate refresh single rows
 * or the whole list. Each sendRequest callback here posts its work through
 * AndroidUtilities.runOnUIThread before touching views or dialogs. Deleting goes through two
 * dialogs and a snack before the request is sent, and Google binding goes through a prompt, a
 * token revoke, the sign-in activity result and a bind request.
 */
package org.welnovel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;

import kotlin.Unit;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.databinding.DialogDeleteAccountBinding;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ActionCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.Cells.TextDetailSettingsCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ShadowView;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.logins.BackupMnemonicFragment;
import org.welnovel.ui.walletactivities.WalletBindFragment;
import org.welnovel.ui.moment.UrlConfig;
import org.welnovel.ui.networkDetect.NetworkInviteCodeFragment;
import org.welnovel.ui.TowStep.TwoStepPasswordFragment;
import org.welnovel.tgnet.ApiTypes;

/**
 * Implementing NotificationCenterDelegate is what routes the observers added in onFragmentCreate
 * into didReceivedNotification below.
 */
public class AccountSecurityActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static String TAG = "PrivacySettingsActivity ";

    /*安全*/
    private int emailRow;
    /**
     * Each row field holds the adapter position of its row, or -1 when updateRows leaves the row
     * out. Since -1 never equals a real position, every comparison in the adapter and in
     * onItemClick against an absent row is false.
     */
    private int phoneRow;
    private int thirdPartAuthRow;
    private int googleRow;
    private int appleRow;
    private int accountBindRow;
    private int walletRow;
    private int ethereumRow;
    private int backupMnemonicRow;
    private int securityRow= -1;
    private int netInviteCodeRow= -1;
    private int deviceManagementRow= -1;
    private int twoStepRow= -1;
    private int autoDeleteRow= -1;
    private int passwordRow= -1;
    private int passcodeRow= -1;
    private int multiDeviceRow= -1;
    private int settingAccountRow= -1;
    private int deleteAccountOfflineRow= -1;
    private int deleteAccountRow= -1;
    private int deleteAccountHelpRow= -1;

    /**
     * getItemCount returns this value. onFragmentCreate calls updateRows before the adapter is
     * built, so the -1 start value is replaced before the list first asks for it.
     */
    private int rowCount= -1;
    /**
     * Reread from getSecurityController().getDeviceCount() each time the device row binds; -1
     * makes the row show an empty value instead of a number.
     */
    private int deviceCount= -1;
    /**
     * Built on the first Google tap by showGoogleSignInPrompt and shown again as the same instance
     * on later taps.
     */
    private  AlertDialog2 googleSignInPromptDialog;

    /**
     * Binding and password flags read by updateRows, the adapter and onItemClick. It starts as an
     * empty object so those reads have something to read before loadBindInfo answers, and each
     * update replaces the whole object rather than single fields.
     */
    private ApiTypes.PasswordSettings accountInfo= new ApiTypes.PasswordSettings();
    /**
     * Set by applyPasswordState from the GetPasswordRequest reply, after its new_salt has been
     * lengthened there.
     */
    private TLRPC.PasswordKdfAlgo passwordState;
    private boolean settingsLoaded;
    /**
     * True when that reply is the SaltedAlt variant and false for the Salted one; a reply of any
     * other type leaves the value as it was.
     */
    private boolean usesAltSalt;
    /**
     * Loading dialog built in createView; the Google revoke and bind paths show it with showDialog
     * and close it again through dismissCurrentDialog.
     */
    LottieLoadingDialog progressDialog;
    /**
     * Bottom bar that carries the last step of account deletion, see
     * showDeleteAccountConfirmation.
     */
    private SnackView snackView;

    /**
     * Stays null until createView runs, so code that can run earlier, such as
     * onAccountInfoUpdated, checks it first.
     */
    AccountSecurityAdapter adapter;
    private RecyclerListView listView;

    /**
     * Starts loads for the security state and privacy rules, builds rows from the empty
     * accountInfo and registers thirteen notification ids, each of which onFragmentDestroy removes
     * again. The loadBindInfo answer goes to onAccountInfoUpdated, which rebuilds the rows once
     * the real bindings are known.
     */
    @Override
    public boolean onFragmentCreate() {
        getSecurityController().reload();
        getContactsController().loadAllRulesAndTtl();

        updateRows();
        getNotificationCenter().addObserver(this, NotificationCenter.PASSWORD_STATE_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.LOOKUP_BY_USERNAME_ENABLED);
        getNotificationCenter().addObserver(this, NotificationCenter.PRIVACY_RULES_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.LOOKUP_BY_USERNAME_TOGGLED);
        getNotificationCenter().addObserver(this, NotificationCenter.MULTI_DEVICE_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.IP_STATE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.ACTIVE_CODE_CONNECTING);
        getNotificationCenter().addObserver(this, NotificationCenter.ACCOUNT_LOGIN_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.PHONE_BOUND);
        getNotificationCenter().addObserver(this, NotificationCenter.EMAIL_BOUND);
        getNotificationCenter().addObserver(this, NotificationCenter.DEVICE_COUNT_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.ACCOUNT_INFO_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.AUTO_DELETE_UPDATED);

        getMessagesController().loadBindInfo(classGuid, os -> onAccountInfoUpdated(os));
        return true;
    }

    /**
     * Removes the same thirteen ids that onFragmentCreate added, so the notification center stops
     * calling this fragment after it is destroyed.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.LOOKUP_BY_USERNAME_ENABLED);
        getNotificationCenter().removeObserver(this, NotificationCenter.PASSWORD_STATE_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.PRIVACY_RULES_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.LOOKUP_BY_USERNAME_TOGGLED);
        getNotificationCenter().removeObserver(this, NotificationCenter.MULTI_DEVICE_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.IP_STATE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.ACTIVE_CODE_CONNECTING);
        getNotificationCenter().removeObserver(this, NotificationCenter.ACCOUNT_LOGIN_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.PHONE_BOUND);
        getNotificationCenter().removeObserver(this, NotificationCenter.EMAIL_BOUND);
        getNotificationCenter().removeObserver(this, NotificationCenter.DEVICE_COUNT_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.ACCOUNT_INFO_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.AUTO_DELETE_UPDATED);
    }

    /**
     * Builds a FrameLayout that holds the list, a full-size ShadowView over it and the snack
     * pinned to the bottom; the action bar's item id -1, the back arrow, closes the fragment.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AccountSecurity", R.string.AccountSecurity));
        actionBar.applyDefaultStyle();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        adapter = new AccountSecurityAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout messageParent = (FrameLayout) fragmentView;
        messageParent.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        listView = new RecyclerListView(context,null,null);
        ViewUtils.setLinearLayoutManager(context,1,false,listView);
        listView.setVerticalScrollBarEnabled(false);
        messageParent.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ShadowView shadowView = new ShadowView(context);
        messageParent.addView(shadowView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> onItemClick(view, position));

        // With a passcode enabled the app lock is triggered while this screen builds its view,
        // before refreshState and the password-state request run.
        if (getSecurityController().isPasscodeEnabled()) {
            getSecurityController().lockApp();
        }

        getSecurityController().refreshState();

        // The reply comes back asynchronously in applyPasswordState, and nothing in the list waits
        // for it.
        loadPasswordState();

        // Exists only once createView has run; the Google sign-in and bind paths show this one
        // instance.
        progressDialog = new LottieLoadingDialog(context);

        // Added as the last child, so the FrameLayout draws it above the list and the shadow.
        snackView = new SnackView(context);
        messageParent.addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        return fragmentView;
    }

    /**
     * Rebinds every row on return, so values read at bind time, such as the device count, the
     * passcode-dependent multi-device switch and the auto-delete minutes, are read again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSecurityController().refreshState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses a branch by notification id; the branches that touch single rows use the positions
     * from the last updateRows call.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.PASSWORD_STATE_UPDATED) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.LOOKUP_BY_USERNAME_TOGGLED) {
            ToastUtils2.showToast("EnableLookupByUsername", R.string.EnableLookupByUsername, ApplicationLoader.appContext, 0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.MULTI_DEVICE_UPDATED) {
            if (adapter != null) {
                // Only the switch row is rebound, which rereads isMultiDeviceLogin for its checked
                // state.
                adapter.notifyItemChanged(multiDeviceRow);
            }
        } else if (id == NotificationCenter.IP_STATE_CHANGED) {
            FileLog.d("update ip state " + getConnectionsManager().getConnectionState() + " progressDialog null = " + (connectingDialog == null));
            // The connecting dialog is closed as soon as a state change reports any connection
            // state other than 1; the log lines record the state and whether a dialog exists.
            if (connectingDialog != null && getConnectionsManager().getConnectionState() != 1) {
                FileLog.d("update ip ConnectionStateConnected");
                connectingDialog.dismiss();
                connectingDialog = null;
            }
        } else if (id == NotificationCenter.ACTIVE_CODE_CONNECTING) {
            // args[0] must be an Integer for this cast, and only the value 2 leads to any action.
            int what= (int) args[0];
            if(what== 2){
                FileLog.d("update ip activeCodeConnecting");
                // A dialog is only shown while the connection state equals 1, the same value whose
                // change dismisses it in the branch above.
                if(getConnectionsManager().getConnectionState()!=1){
                    return;
                }
                // Any earlier dialog is closed first, so connectingDialog never refers to more
                // than one open dialog.
                if(connectingDialog!=null){
                    connectingDialog.dismiss();
                    connectingDialog= null;
                }
                connectingDialog= new AlertDialog2(getParentActivity(), 1);
                connectingDialog.setMessage(LocaleController.getString("Connecting", R.string.Connecting));
                connectingDialog.show();
            }
        } else if (id == NotificationCenter.ACCOUNT_LOGIN_CHANGED) {

        } else if (id ==  NotificationCenter.DEVICE_COUNT_UPDATED) {
            // Rebinding the device row makes it call getDeviceCount again.
            adapter.notifyItemChanged(deviceManagementRow);
        }  else if (id ==  NotificationCenter.ACCOUNT_INFO_UPDATED) {
            // A missing or differently typed argument keeps the old accountInfo, but the rows are
            // rebuilt anyway, since the bound-phone state also decides which rows exist.
            if (args.length > 0 && args[0] instanceof ApiTypes.PasswordSettings) {
                accountInfo = (ApiTypes.PasswordSettings) args[0];
            }
            updateRows();
            adapter.notifyDataSetChanged();
        } else if (id ==  NotificationCenter.AUTO_DELETE_UPDATED) {
            // Rebinding this row rereads getAutoDeleteMinutes for its value text.
            adapter.notifyItemChanged(autoDeleteRow);
        }
    }

    /**
     * Gives each position a cell type, then builds and binds the cells. A row's type in
     * getItemViewType, the cell class made in onCreateViewHolder and the cast in onBindViewHolder
     * must agree, or the cast fails at bind time.
     */
    class AccountSecurityAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        AccountSecurityAdapter(Context con) {
            context = con;
        }

        /**
         * A row is clickable only if it is listed here, some only under a condition: phone while
         * phone binding is on, email and Google while unbound, multi-device while no passcode is
         * set, and the lifetime row while isContactsStateReady() is false. Headers, the help text
         * and the Apple row are never listed.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            final int position = holder.getAdapterPosition();
            return position == phoneRow && MessagesController.phoneBindingEnabled
                    || position == deleteAccountRow
                    || position == emailRow && TextUtils.isEmpty(accountInfo.email)
                    || position == googleRow && !accountInfo.bindGoogleId
                    || position == netInviteCodeRow
                    || position == deviceManagementRow
                    || position == twoStepRow
                    || position == passwordRow
                    || position == passcodeRow
                    || position == multiDeviceRow && !getSecurityController().isPasscodeEnabled()
                    || position == deleteAccountOfflineRow && !getContactsController().isContactsStateReady()
                    || position == ethereumRow
                    || position == backupMnemonicRow
                    || position == autoDeleteRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Type 0 is a text-and-value cell, 1 the section note, 2 a header, 3 the switch, 4 the
         * delete button and 5 an action cell; a position that matches none falls back to 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == phoneRow
                    || position == emailRow
                    || position == googleRow
                    || position == appleRow
                    || position == passwordRow
                    || position == deleteAccountOfflineRow
                    || position == deviceManagementRow
                    || position == twoStepRow
                    || position == passcodeRow
                    || position == netInviteCodeRow
                    || position == autoDeleteRow) {
                return 0;
            } else if (position == deleteAccountHelpRow) {
                return 1;
            } else if (position == accountBindRow
                    || position == thirdPartAuthRow
                    || position == securityRow
                    || position == settingAccountRow
                    || position == walletRow) {
                return 2;
            } else if (position == multiDeviceRow) {
                return 3;
            } else if (position == deleteAccountRow) {
                return 4;
            } else if (position == backupMnemonicRow) {
                return 5;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            switch (holder.getItemViewType()) {
                case 0:
                    TextDetailSettingsCell textCell = (TextDetailSettingsCell) holder.itemView;
                    if (i == phoneRow) {
                        // A bound phone shows "+" followed by the stored number; the arrow icon is
                        // shown whether or not the phone is bound.
                        boolean bindPhone=getUserConfig().isPhoneBound();
                        textCell.setTextAndValueAndIcon(LocaleController.getString("PhoneNum",
                                R.string.PhoneNum), bindPhone?"+"+getUserConfig().getCurrentUser().phone:LocaleController.getString("Unbound", R.string.Unbound),
                                R.drawable.btn_menulist_arrow_r,true);
                    } else if (i==emailRow){
                        // A bound email shows without the arrow (icon 0), in line with isEnabled,
                        // which stops taps on it; the Apple and Google rows below follow the same
                        // pattern.
                        final boolean bound = !TextUtils.isEmpty(accountInfo.email);
                        textCell.setTextAndValueAndIcon(LocaleController.getString("Email", R.string.Email),
                                bound? accountInfo.email:LocaleController.getString("Unbound", R.string.Unbound), bound ? 0 : R.drawable.btn_menulist_arrow_r,true);
                    }else if (i==appleRow){
                        final boolean bindApple = accountInfo.bindAppleId;
                        textCell.setTextAndValueAndIcon(LocaleController.getString("APPLE", R.string.APPLE),
                                bindApple? LocaleController.getString("Bound", R.string.Bound) : LocaleController.getString("Unbound", R.string.Unbound), bindApple ? 0 : R.drawable.btn_menulist_arrow_r,true);
                    } else if (i == googleRow) {
                        final boolean bindGoogle = accountInfo.bindGoogleId;
                        textCell.setTextAndValueAndIcon(LocaleController.getString("Google", R.string.Google),
                                bindGoogle ? LocaleController.getString("Bound", R.string.Bound) : LocaleController.getString("Unbound", R.string.Unbound), bindGoogle ? 0 : R.drawable.btn_menulist_arrow_r,true);
                    } else if (i == ethereumRow) {
                        textCell.setTextAndValueAndIcon(LocaleController.getString("Ethereum", R.string.Ethereum), LocaleController.getString("Unbound", R.string.Unbound), R.drawable.btn_menulist_arrow_r,true);
                    }  else if (i == deviceManagementRow) {
                        // Stored in the field as well, and -1 gives an empty value text.
                        deviceCount= getSecurityController().getDeviceCount();
                        textCell.setTextAndValueAndIcon(LocaleController.getString("DevideManagement", R.string.DevideManagement), deviceCount !=-1 ? String.valueOf(deviceCount): "", R.drawable.btn_menulist_arrow_r,true);
                    } else if (i == twoStepRow) {
                        textCell.setTextAndIcon(LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification), R.drawable.btn_menulist_arrow_r,true);
                    } else if (i == passcodeRow) {
                        textCell.setTextAndIcon(LocaleController.getString("Passcode", R.string.Passcode), R.drawable.btn_menulist_arrow_r,true);
                    } else if (i == autoDeleteRow) {
                        // Minutes are multiplied by 60 because formatTTLString takes seconds, so
                        // 1440 minutes is passed as 86400; zero or a negative value shows the off
                        // text.
                        int minutes = getUserConfig().getAutoDeleteMinutes();
                        String value = minutes > 0
                                ? LocaleController.formatTTLString(minutes * 60)
                                : LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff);
                        textCell.setTextAndValueAndIcon(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages), value, R.drawable.btn_menulist_arrow_r, true);
                    } else if (i == netInviteCodeRow) {
                        textCell.setTextAndIcon(LocaleController.formatString("NetInviteCode", R.string.NetInviteCode,"",""), R.drawable.btn_menulist_arrow_r,true);
                    } else if(i == deleteAccountOfflineRow) {
                        final String text;
                        // While isContactsStateReady() returns true the value is the loading text;
                        // otherwise the stored day count from getTtl is turned into a label.
                        if (getContactsController().isContactsStateReady()) {
                            text = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            int days = getContactsController().getTtl();
                            // Worked values: 0 gives forever, 30 gives 1 month, 90 gives 3 months,
                            // 182 gives 6 months through integer division by 30, and 365 gives 1
                            // year; any count above 182 other than 365 is shown in days.
                            if (days == 0) {
                                text = LocaleController.getString("DeleteAccountTimeForever", R.string.DeleteAccountTimeForever);
                            } else if (days == 1) {
                                text = LocaleController.formatPluralString("Days", days);
                            } else if (days <= 182) {
                                text = LocaleController.formatPluralString("Months", days / 30);
                            } else if (days == 365) {
                                text = LocaleController.formatPluralString("Years", days / 365);
                            } else {
                                text = LocaleController.formatPluralString("Days", days);
                            }
                        }
                        textCell.setTextAndValueAndIcon(LocaleController.getString("DeleteAccountOffline", R.string.DeleteAccountOffline), text, R.drawable.btn_menulist_arrow_r, false);
                    } else if (i == passwordRow){
                        // Shows whether a login password exists; the arrow stays either way
                        // because this row's click opens PasswordSettingsFragment in both cases.
                        final boolean bindMsg = accountInfo.hasLoginPassword;
                        textCell.setTextAndValueAndIcon(LocaleController.getString("PtPassword", R.string.PotatoPassword),
                                bindMsg? LocaleController.getString("HasBeenSet", R.string.HasBeenSet) : LocaleController.getString("UnSet", R.string.UnSet), R.drawable.btn_menulist_arrow_r,true);
                    }
                    break;
                case 1:
                    SectionTextCell sectionTextCell = (SectionTextCell) holder.itemView;
                    if (i == deleteAccountHelpRow) {
                        sectionTextCell.setText(LocaleController.getString("DeleteAccountHelp", R.string.DeleteAccountHelp));
                    }
                    break;
                case 2:
                    HintTextCell cell = (HintTextCell) holder.itemView;
                    if (i == accountBindRow) {
                        cell.setText(LocaleController.getString("AccountBind", R.string.AccountBind));
                    } else if (i == thirdPartAuthRow) {
                        cell.setText(LocaleController.getString("ThirdPartAuth", R.string.ThirdPartAuth));
                    } else if (i == walletRow){
                        cell.setText(LocaleController.getString("walletBinding", R.string.walletBinding));
                    } else if(i==securityRow){
                        cell.setText(LocaleController.getString("SecurityTitle", R.string.SecurityTitle));
                    } else if (i ==settingAccountRow){
                        cell.setText(LocaleController.getString("SettingAccountTitle", R.string.SettingAccountTitle));
                    }
                    break;
                case 3:
                    SwitchTextCell sCell = (SwitchTextCell) holder.itemView;
                    if (i == multiDeviceRow) {
                        sCell.setTextChecked(LocaleController.getString("allowMultiDeviceLogin", R.string.AllowMultiDeviceLogin), getSecurityController().isMultiDeviceLogin(),true);
                    }
                    break;
                case 4:
                    // The delete button gets its text, color and size when it is created, so
                    // binding has nothing to set.
                    TextView tv = (TextView) holder.itemView;
                    break;
                case 5:
                    ActionCell ac = (ActionCell) holder.itemView;
                    // The only position given type 5 is backupMnemonicRow, so this binding sets
                    // that row's title and icons.
                    ac.setTitleWithIcons(LocaleController.getString("backupMnemonic", R.string.backupMnemonic), R.drawable.book_logo, R.drawable.btn_menulist_arrow_r, true);
                    break;
            }
        }

        /**
         * Builds a fresh cell for a view type; the texts that depend on the row are filled in
         * later by onBindViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    TextDetailSettingsCell textCell = new TextDetailSettingsCell(context);
                    textCell.setTitleColor(Theme.getColor("key_section_text_color2"));
                    textCell.setDividerColor(Theme.getColor("key_dayb2b2b2_nightffffff"));
                    textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    view = textCell;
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
                case 4:
                    view = new TextView(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    TextView tv = (TextView) view;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    tv.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    tv.setText(LocaleController.getString("deleteAccount", R.string.deleteAccount));
                    tv.setGravity(Gravity.CENTER);
                    // The delete button gets a fixed 49dp height and a 20dp top margin, which set
                    // it apart from the rows above.
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49));
                    layoutParams.topMargin = AndroidUtilities.dp(20);
                    tv.setLayoutParams(layoutParams);
                    break;
                case 5:
                    view = new ActionCell(context);
                    ((ActionCell)view).setPrimaryIconTint(Theme.getColor("key_dayb2b2b2_nightffffff"));
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                default:
                    EmptyCell emptyCell = new EmptyCell(context);
                    view = emptyCell;
                    emptyCell.setHeight(AndroidUtilities.dp(30));
                    view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Resets each optional row to -1, then numbers the shown rows in display order from 0. With no
     * phone bound, phone binding off, no Apple and no email, email is 1, google 3, passcode 5 and
     * deleteAccount 13, giving rowCount 14; with a bound phone the phone and password rows are
     * added and rowCount is 16.
     */
    private void updateRows() {
        phoneRow=-1;
        emailRow=-1;
        thirdPartAuthRow=-1;
        appleRow=-1;
        googleRow=-1;
        securityRow=-1;
        passwordRow=-1;
        passcodeRow=-1;
        settingAccountRow=-1;
        deviceManagementRow=-1;
        twoStepRow=-1;
        multiDeviceRow=-1;
        netInviteCodeRow=-1;
        autoDeleteRow=-1;
        deleteAccountOfflineRow=-1;
        deleteAccountHelpRow =-1;
        deleteAccountRow=-1;
        ethereumRow= -1;
        backupMnemonicRow= -1;

        int rowPosition=0;
        accountBindRow= rowPosition++;
        // The phone row appears for a phone that is already bound even when phone binding is off,
        // so a bound number is still shown.
        if(getUserConfig().isPhoneBound() || MessagesController.phoneBindingEnabled) {
            phoneRow = rowPosition++;
        }
        emailRow= rowPosition++;
        thirdPartAuthRow = rowPosition++;
        // There is no unbound Apple row; it appears only when accountInfo reports an Apple
        // binding.
        if (accountInfo.bindAppleId) {
            appleRow = rowPosition++;
        }
        googleRow = rowPosition++;
        securityRow= rowPosition++;
        // The login password row needs a bound phone or a bound email.
        if(getUserConfig().isPhoneBound() || !TextUtils.isEmpty(accountInfo.email)) {
            passwordRow = rowPosition++;
        }
        passcodeRow= rowPosition++;
        twoStepRow = rowPosition++;
        autoDeleteRow = rowPosition++;
        multiDeviceRow= rowPosition++;
        netInviteCodeRow = rowPosition++;
        settingAccountRow = rowPosition++;
        deleteAccountOfflineRow= rowPosition++;
        deleteAccountHelpRow = rowPosition++;
        deleteAccountRow= rowPosition++;

        rowCount= rowPosition;
    }

    /**
     * Works in two chains. The first handles phone and Google, returns for guest mode, then
     * handles email, devices, lifetime and two-step; the second handles the remaining rows.
     * Because the guest return sits inside the first chain, a guest can still use the phone and
     * Google rows and nothing else.
     */
    private void onItemClick(View view, int position) {
        // Disabled views are ignored here as well, so a disabled row's click does nothing.
        if (!view.isEnabled()) {
            return;
        }
        if (position == phoneRow) {
            if(MessagesController.phoneBindingEnabled) {
                // A bound phone opens PhoneBindFragment, while an unbound one opens
                // AccountInfoActivity(0) with the current accountInfo.
                if (getUserConfig().isPhoneBound()) {
                    presentFragment(new PhoneBindFragment());
                } else {
                    AccountInfoActivity ac = new AccountInfoActivity(0);
                    ac.setBindInfo(accountInfo);
                    presentFragment(ac);
                }
            }
        } else if (position == googleRow) {
            if(!accountInfo.bindGoogleId) {
                showGoogleSignInPrompt();
            }
        } else if (getUserConfig().isGuestMode()){
            return;
        } else if (position == emailRow){
            AccountInfoActivity ac= new AccountInfoActivity(5);
            ac.setBindInfo(accountInfo);
            presentFragment(ac);
        }else if(position== deviceManagementRow){
            presentFragment(new DeviceManagementFragment());
        } else if (position == deleteAccountOfflineRow) {
            showDeleteAccountTimePicker();
        } else if (position==twoStepRow) {
            presentFragment(new TwoStepPasswordFragment(0));
        }
        // Starts a separate chain; since positions never repeat, at most one branch of either
        // chain matches a given position.
        if (position == autoDeleteRow) {
            presentFragment(new AutoDeleteMessagesFragment());
        } else if (position == passcodeRow) {
            presentFragment(new PasscodeFragment(0));
        }else if (position == netInviteCodeRow){
            presentFragment(new NetworkInviteCodeFragment());
        } else if (position == multiDeviceRow) {
            // The switch is flipped first and its new checked state is then passed to
            // setMultiDeviceLogin.
            if (view instanceof SwitchTextCell) {
                SwitchTextCell cell = (SwitchTextCell) view;
                cell.setChecked(!cell.isChecked());
                getSecurityController().setMultiDeviceLogin(cell.isChecked());
            }
        }else if(position==passwordRow){
            PasswordSettingsFragment f= new PasswordSettingsFragment();
            f.setUserInfo(accountInfo);
            presentFragment(f);
        }else if (position == deleteAccountRow){
            // Opens the first of two confirmation dialogs; its positive button hands over to
            // showDeleteAccountConfirmation through DeleteAccountClickListener.
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setTitle(LocaleController.getString("ConfirmRemoveAccountTitle", R.string.ConfirmRemoveAccountTitle))
                    .setMessage(LocaleController.getString("ConfirmRemoveAccount", R.string.ConfirmRemoveAccount))
                    .setPositiveButton(LocaleController.getString("Delete", R.string.Delete), new DeleteAccountClickListener(this))
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.setButtonColors(Theme.getColor("dialogButton"), Theme.getColor("text_important"));
            AlertDialog2 alertDialog = builder.create();

            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } else if(position== ethereumRow) {
            // Opens the wallet binding with type 1 in its arguments.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            BaseFragment btc = new WalletBindFragment(bundle);
            presentFragment(btc);
        } else if (position == backupMnemonicRow) {
            presentFragment(new BackupMnemonicFragment());
        }
    }


    /**
     * Sends GetPasswordRequest, and onPasswordStateResponse receives the reply.
     */
    private void loadPasswordState() {
        ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
        getConnectionsManager().sendRequest(req, (response, error) -> AccountSecurityActivity.this.onPasswordStateResponse(response, error), 10);
    }

    /**
     * Moves the reply to the UI thread before any field is written.
     */
    private void onPasswordStateResponse(TlObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> applyPasswordState(error, response));
    }

    /**
     * Only a reply without an error is used. The cast and the salt copy are inside the try, so a
     * reply of another type or one without a salt is printed and the remaining steps are skipped.
     */
    private void applyPasswordState(TLRPC.TL_error error, TlObject response) {
        if (error == null) {
            try {
                passwordState = (TLRPC.PasswordKdfAlgo) response;
                // the new salt is extended by 8 trailing bytes
                byte[] salt = new byte[passwordState.new_salt.length + 8];
                // The copy keeps the original bytes at the front. The 8 extra bytes are filled
                // with random bytes, so a 16-byte salt becomes 24 bytes.
                System.arraycopy(passwordState.new_salt, 0, salt, 0, passwordState.new_salt.length);
                byte[] extra = new byte[8];
                new SecureRandom().nextBytes(extra);
                System.arraycopy(extra, 0, salt, passwordState.new_salt.length, extra.length);
                passwordState.new_salt = salt;
                // Only these two types set usesAltSalt.
                if (passwordState instanceof TLRPC.PasswordKdfAlgoSalted) {
                    usesAltSalt = false;
                } else if (passwordState instanceof TLRPC.PasswordKdfAlgoSaltedAlt) {
                    usesAltSalt = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows four choices whose indexes 0 to 3 onDeleteDurationSelected turns into day counts, so
     * the order here must match that mapping.
     */
    private void showDeleteAccountTimePicker() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("DeleteAccountTitle", R.string.DeleteAccountTitle));
        builder.setItems(new CharSequence[] {
                LocaleController.formatPluralString("Months", 1),
                LocaleController.formatPluralString("Months", 3),
                LocaleController.formatPluralString("Months", 6),
                LocaleController.formatPluralString("Years", 1),
        }, (di, i) -> onDeleteDurationSelected(di,i));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Index 0 maps to 30 days, 1 to 90, 2 to 182 and 3 to 365, and any other index to 0. A loading
     * dialog that can't be cancelled stays open until DeleteTimeRequestCallback's task dismisses
     * it.
     */
    private void onDeleteDurationSelected(DialogInterface di, int i) {
        int days;
        if (i == 0) {
            days = 30;
        }
        else if (i == 1) {
            days = 90;
        }
        else if (i == 2) {
            days = 182;
        }
        else if (i == 3) {
            days = 365;
        }
        else {
            days = 0;
        }
        AlertDialog2 progressDialog1 = new AlertDialog2(getParentActivity(), 1);
        progressDialog1.setMessage(LocaleController.getString("Loading", R.string.Loading));
        progressDialog1.setCanceledOnTouchOutside(false);
        progressDialog1.setCancelable(false);
        progressDialog1.show();
        TLRPC.SetAccountTTLRequest request = new TLRPC.SetAccountTTLRequest();
        request.ttl = new TLRPC.AccountDaysTTL();
        request.ttl.days = days;
        // The callback keeps the request, so the task can store request.ttl.days after a BoolTrue
        // reply.
        getConnectionsManager().sendRequest(request, new DeleteTimeRequestCallback(this, progressDialog1, request));
    }

    /**
     * Results without a PasswordSettings first element are ignored. The rows are rebuilt at once,
     * the list refresh is posted to the UI thread, and before createView no refresh is needed
     * because the adapter will read the new rows when it is built.
     */
    private void onAccountInfoUpdated(Object[] result) {
        if (result != null && result.length > 0 && result[0] instanceof ApiTypes.PasswordSettings) {
            accountInfo = (ApiTypes.PasswordSettings) result[0];
            updateRows();
            if (adapter != null) {
                AndroidUtilities.runOnUIThread(() -> refreshAdapter());
            }
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the loading dialog first. Only a BoolTrue reply marks Google as bound locally and
     * rebuilds the rows; the Google row then reads "Bound", loses its arrow and stops taking taps.
     */
    private void onGoogleBindResult(Object[] result) {
        dismissCurrentDialog();
        if (result != null && result.length > 0 && result[0] instanceof TLRPC.BoolTrue) {
            accountInfo.bindGoogleId = true;
            updateRows();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading dialog, then sends the Google id token together with the current user's
     * names, with a null name sent as an empty string. onGoogleBindResponse receives the reply.
     */
    private void bindGoogleAccount(GoogleSignInAccount account) {
        showDialog(progressDialog);
        ApiTypes.NameTokenRequest request = new ApiTypes.NameTokenRequest();
        request.token = account.getIdToken();
        String firstName = getUserConfig().getCurrentUser().first_name;
        request.firstName = firstName == null ? "" : firstName;
        String lastName = getUserConfig().getCurrentUser().last_name;
        request.lastName = lastName == null ? "" : lastName;
        getConnectionsManager().sendRequest(request, (response, error) -> AccountSecurityActivity.this.onGoogleBindResponse(response, error), 8);
    }

    /**
     * Turns one rules list into a label. A null or empty list gives the nobody text.
     */
    private String formatPrivacyRules(int rulesType) {
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(rulesType);
        if (rules != null && rules.size() != 0) {
            // -1: none, 0: everybody, 1: nobody, 2: contacts, 3: groups and contacts
            int type = -1;
            int minus = 0;
            int plus = 0;
            // User counts from allow and disallow rules add up across the list, while each all,
            // nobody, group or other rule overwrites type, so the last such rule decides it.
            for (int a = 0; a < rules.size(); a++) {
                TLRPC.PrivacyRule rule = rules.get(a);
                if (rule instanceof TLRPC.PrivacyValueAllowUsers) {
                    plus += rule.users.size();
                } else if (rule instanceof TLRPC.PrivacyValueDisallowUsers) {
                    minus += rule.users.size();
                } else if (rule instanceof TLRPC.PrivacyValueAllowAll) {
                    type = 0;
                } else if (rule instanceof TLRPC.PrivacyValueDisallowAll) {
                    type = 1;
                } else if (rule instanceof TLRPC.PrivacyValueAllowGroupAndContacts) {
                    type = 3;
                } else {
                    type = 2;
                }
            }
            if (type == 3) {
                new StringBuilder(LocaleController.getString("GroupAndContact", R.string.GroupAndContact));
            } else {
                // Example: AllowAll plus DisallowUsers with 2 users gives type 0 and minus 2, so
                // the result is the everybody-minus text with 2.
                if (type == 0 || type == -1 && minus > 0) {
                    if (minus == 0) {
                        return LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
                    }
                    return LocaleController.formatString("LastSeenEverybodyMinus", R.string.LastSeenEverybodyMinus, minus);
                }
                if (type == 2) {
                    if (plus == 0 && minus == 0) {
                        return LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts);
                    }
                    if (plus != 0 && minus != 0) {
                        return LocaleController.formatString("LastSeenContactsMinusPlus", R.string.LastSeenContactsMinusPlus, minus, plus);
                    }
                    if (minus != 0) {
                        return LocaleController.formatString("LastSeenContactsMinus", R.string.LastSeenContactsMinus, minus);
                    }
                    return LocaleController.formatString("LastSeenContactsPlus", R.string.LastSeenContactsPlus, plus);
                }
                // Example: a list with only AllowUsers for 3 users leaves type at -1 with plus 3
                // and minus 0, so the result is the nobody-plus text with 3.
                if (type == 1 || plus > 0) {
                    if (plus == 0) {
                        return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
                    }
                    return LocaleController.formatString("LastSeenNobodyPlus", R.string.LastSeenNobodyPlus, plus);
                }
            }
            return "unknown";
        }
        return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
    }

    /**
     * Moves the bind reply to the UI thread; only the error is passed on.
     */
    private void onGoogleBindResponse(TlObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> showBindError(error));
    }

    /**
     * Closes the loading dialog. With no error the method calls performLogout(false) and shows
     * nothing; otherwise a known error code is turned into a localized message and posted as
     * SHOW_ERROR.
     */
    private void showBindError(TLRPC.TL_error error) {
        dismissCurrentDialog();
        if (error == null) {
            getMessagesController().performLogout(false);
            return;
        }
        final String errorText;
        // Checks run in this order and the first match wins; the first six use contains, the next
        // three startsWith and the last exact equality.
        if (error.text.contains("PHONE_NUMBER_INVALID")) {
            errorText = LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
        } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
            errorText = LocaleController.getString("InvalidCode", R.string.InvalidCode);
        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
            errorText = LocaleController.getString("CodeExpired", R.string.CodeExpired);
        } else if (error.text.contains("FIRSTNAME_INVALID")) {
            errorText = LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName);
        } else if (error.text.contains("LASTNAME_INVALID")) {
            errorText = LocaleController.getString("InvalidLastName", R.string.InvalidLastName);
        } else if (error.text.contains("FIRSTNAME_LASTNAME_EMPTY")) {
            errorText = LocaleController.getString("InvalidLastName", R.string.EmptyLastName);
        } else if (error.text.startsWith("CONTAINS_SENSITIVE_WORDS")) {
            errorText = LocaleController.getString("SensitiveWords", R.string.SensitiveWords);
        } else if (error.text.startsWith("FLOOD_WAIT")) {
            errorText = LocaleController.getString("FloodWait", R.string.FloodWait);
        } else if (error.text.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            errorText = LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit);
        } else if ("PHONE_NUMBER_RESTRICTED".equals(error.text)) {
            errorText = LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberBanned);
        } else {
            // An unrecognized code is shown as the raw server text.
            errorText = error.text;
        }
        getNotificationCenter().postNotificationName(NotificationCenter.SHOW_ERROR, errorText);
    }

    /**
     * Request code 1 is the one startGoogleSignIn and onRevokeComplete use to launch the sign-in
     * activity.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (getParentActivity() == null) {
                return;
            }
            if(resultCode==Activity.RESULT_OK){
                // The loading dialog opens before the account is read, and the bind paths below
                // close it when they answer.
                showDialog(progressDialog);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task != null) {
                    GoogleSignInAccount signInAccount = task.getResult();
                    // Third-party accounts bind with a name and token request. Other accounts pass
                    // the token to MessagesController.bindGoogleToken, and the reply goes to
                    // onGoogleBindResult.
                    if (getUserConfig().isGuestMode()) {
                        bindGoogleAccount(signInAccount);
                    } else {
                        // Non-guest binding goes through bindGoogleToken, and its answer reaches
                        // onGoogleBindResult rather than showBindError.
                        getMessagesController().bindGoogleToken(signInAccount.getIdToken(), true, os -> onGoogleBindResult(os));
                    }
                }
            } else {
                // Unlike showBindError, this post passes -1 ahead of the message text.
                getNotificationCenter().postNotificationName(NotificationCenter.SHOW_ERROR, -1, LocaleController.getString("oauthFailure", R.string.oauthFailure));
            }
        }
    }

    /**
     * Asks the user before leaving for the sign-in activity; OK starts startGoogleSignIn, and
     * Cancel or an outside touch only closes the prompt.
     */
    private void showGoogleSignInPrompt() {
        if (googleSignInPromptDialog == null) {
            googleSignInPromptDialog = new AlertDialog2.AlertDialogBuilder(getParentActivity())
                    .setMessage(LocaleController.getString("SignInWithGooglePrompt", R.string.SignInWithGooglePrompt))
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), (di, i) -> startGoogleSignIn())
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                    .create();
            googleSignInPromptDialog.setCanceledOnTouchOutside(true);
        }
        showDialog(googleSignInPromptDialog);
    }

    /**
     * Asks for an id token, which both bind paths later send, and revokes any earlier access
     * first. If the revoke task has already succeeded, sign-in starts at once; otherwise the
     * loading dialog shows until onRevokeComplete.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(UrlConfig.decryptSecret())
                .build();
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getParentActivity(), gso);
        Task<Void> task = mGoogleSignInClient.revokeAccess();
        if (task.isSuccessful()) {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), 1);
        } else {
            showDialog(progressDialog);
            task.addOnCompleteListener(task1 -> onRevokeComplete(mGoogleSignInClient, task1));
        }
    }

    /**
     * Starts sign-in once revoking ends, whether or not the revoke succeeded.
     */
    private void onRevokeComplete(GoogleSignInClient mGoogleSignInClient, Task<Void> task1) {
        dismissCurrentDialog();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), 1);
    }

    /**
     * Shown by the ACTIVE_CODE_CONNECTING branch and closed by the IP_STATE_CHANGED branch of
     * didReceivedNotification.
     */
    private AlertDialog2 connectingDialog;

    /**
     * Second deletion step: a custom dialog whose confirm button stays disabled until the input
     * reads exactly "delete". Confirming shows the snack, and the snack callbacks send the request
     * and handle its reply.
     */
    final  void showDeleteAccountConfirmation() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());

        DialogDeleteAccountBinding dialogDeleteAccountBinding = DialogDeleteAccountBinding.inflate(LayoutInflater.from(getParentActivity()));

        dialogDeleteAccountBinding.questionView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        dialogDeleteAccountBinding.tipView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        dialogDeleteAccountBinding.inputView.setTextColor(Theme.getColor("key_day323232_nightffffff"));

        dialogDeleteAccountBinding.questionView.setText(LocaleController.getString("accountDeleteSecondaryQuestion", R.string.accountDeleteSecondaryQuestion));
        dialogDeleteAccountBinding.inputView.setHint(LocaleController.getString("accountDeleteSecondaryCheckEditHint", R.string.accountDeleteSecondaryCheckEditHint));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(LocaleController.getString("accountDeleteSecondaryCheckTip", R.string.accountDeleteSecondaryCheckTip));
        // The bold span covers characters 0 to 6, the whole word, and the word must stay identical
        // to the one the text watcher compares against.
        SpannableString spannableString = new SpannableString("delete");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        dialogDeleteAccountBinding.tipView.setText(spannableStringBuilder);

        // Rounded input background: 6dp corners and a 0.5dp stroke.
        dialogDeleteAccountBinding.inputView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor("key_dialog_edit_stroke_color"), AndroidUtilities.dp(0.5f),Theme.getColor("key_dialog_edit_bg_color")));

        builder.setCustomView(dialogDeleteAccountBinding.getRoot()).setCancelable(true)
                .setPositiveButton(LocaleController.getString("accountDeleteSecondaryConfirm", R.string.accountDeleteSecondaryConfirm), new DialogInterface.OnClickListener() {

                    public static Unit noOpAction() {
                        return null;
                    }

                    private void onDeleteResult(TLRPC.TL_error error) {
                        // Only a reply without an error marks the account as deleted; an error
                        // leaves the account state unchanged, and the page says why in place of
                        // "Account deleted".
                        if (error == null) {
                            getMessagesController().performLogout(false);
                        } else {
                            AlertDialogHelper.processError(currentAccount, error, AccountSecurityActivity.this, null);
                        }
                    }

                    private void onDeleteResponse(TlObject response, TLRPC.TL_error error) {
                        AndroidUtilities.runOnUIThread(() -> onDeleteResult(error));
                    }

                    // Sends ForgotPasswordRequest with a fixed reason; the reply passes through
                    // onDeleteResponse to the UI thread and on to onDeleteResult.
                    private Unit requestDelete() {
                        TLRPC.ForgotPasswordRequest req = new TLRPC.ForgotPasswordRequest();
                        req.reason= "Forgot password";
                        getConnectionsManager().sendRequest(req, (response, error) -> onDeleteResponse(response, error), 10);
                        return null;
                    }

                    private static Unit emptyUnit() {
                        return null;
                    }

                    // Sends nothing itself; it shows the deleted text in the snack and hands over
                    // requestDelete and emptyUnit as the snack's two callbacks.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        snackView.showWithoutView(LocaleController.getString("AccountDeleted1", R.string.AccountDeleted1), null, null, true, () -> requestDelete(), () -> emptyUnit());
                    }
                }).setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                .setButtonColors(Theme.getColor("dialogButton"), Theme.getColor("key_dialog_button_disable"));

        AlertDialog2 dialog = builder.create();
        // Enables or disables the confirm button on every change of the input.
        dialogDeleteAccountBinding.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The comparison is exact and case-sensitive, so "Delete" or "delete " keeps the
            // button disabled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the confirm button is enabled only once "delete" has been typed
                if (s.toString().equals("delete")) {
                    ((TextView) dialog.getPositiveButton()).setEnabled(true);
                    ((TextView) dialog.getPositiveButton()).setTextColor(Theme.getColor("text_important"));
                } else {
                    ((TextView) dialog.getPositiveButton()).setEnabled(false);
                    ((TextView) dialog.getPositiveButton()).setTextColor(Theme.getColor("key_dialog_button_disable"));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Unlike the first dialog, an outside touch doesn't close this one.
        dialog.setCanceledOnTouchOutside(false);
        // Disabling the button right after show starts it in the off state; only the watcher turns
        // it on again.
        dialog.show();
        ((TextView) dialog.getPositiveButton()).setEnabled(false);
    }
}
