package org.welnovel.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The app's main activity: it hosts the fragment stack. With no account logged in it opens the
 * login screen, otherwise the main screen; links given to it are opened over them.
 */
public class LaunchActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate {

    private static LaunchActivity activeInstance;
    private final ArrayList<BaseFragment> mainFragmentsStack = new ArrayList<>();
    private ActionBarLayout actionBarLayout;

    /** The fragment on top in the running LaunchActivity, or null. */
    public static BaseFragment getActiveInstance() {
        return activeInstance != null ? activeInstance.actionBarLayout.getLastFragment() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        Theme.createCommonResources(this);
        actionBarLayout = new ActionBarLayout(this);
        actionBarLayout.init(mainFragmentsStack);
        setContentView(actionBarLayout);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.ACCOUNT_LOGIN_CHANGED);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.alertMessage);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.showToastMessage);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.checkUpdateResult);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.showToastMessage);
        }
        refreshNavigationState();
        handleIntent(getIntent());
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return actionBarLayout.presentFragment(fragment);
    }

    /** Whether the app lock is on and the app is locked now. */
    public boolean isLocked() {
        return UserConfig.getInstance(UserConfig.selectedAccount).isLocked();
    }

    /** Colours the window's background and the system bars for the current theme. */
    public void refreshNavigationState() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Theme.getColor("windowBackgroundWhite")));
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        window.setNavigationBarColor(Theme.getColor("windowBackgroundWhite"));
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (Theme.isNightTheme()) {
            flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Opens what the intent asks for; with nothing open yet, the first screen of the selected
     * account (the login screen when it is not logged in). Over an open screen, a link to one of
     * the app's own codes (a PC login, a user's QR link) opens as the QR scanner opens that code.
     */
    public boolean handleIntent(Intent intent) {
        boolean handled = false;
        if (actionBarLayout.getLastFragment() == null) {
            showFirstScreen();
            handled = true;
        }
        String link = intent != null ? intent.getDataString() : null;
        if (link != null && (link.startsWith("pt://login") || link.startsWith("u.app.example"))) {
            org.welnovel.ui.ptactivities.QrScanActivity scanner = new org.welnovel.ui.ptactivities.QrScanActivity();
            scanner.setParentLayout(actionBarLayout);
            scanner.handleScanResult(link);
            return true;
        }
        return handled;
    }

    /** Opens an intent that points into the app (an app link from a web page) in this activity. */
    public void startLaunchIntent(Intent intent) {
        handleIntent(intent);
    }

    /** Makes the account the selected one and shows its first screen in place of the current stack. */
    public void switchToAccount(int account) {
        if (account == UserConfig.selectedAccount) {
            return;
        }
        UserConfig.selectedAccount = account;
        UserConfig.getInstance(0).saveConfig(false);
        actionBarLayout.removeAllFragments();
        showFirstScreen();
    }

    /**
     * An account logged out: the next signed-in account takes over, or the login screen shows. A
     * screen asks for a version check (checkAppUpdate): the update controller checks, and its answer
     * (checkUpdateResult: a newer version, none, or null when the check failed) is shown; a newer one
     * offers its download. A screen's
     * message for the user (alertMessage, showToastMessage, the latter also from an account's screens: a
     * kind, then the text) is shown as an alert or a toast.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.alertMessage) {
            new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(this)
                    .setTitle(LocaleController.getString("AppName", R.string.AppName))
                    .setMessage((String) args[1])
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                    .show();
            return;
        } else if (id == NotificationCenter.showToastMessage) {
            AndroidUtilities.showToast((CharSequence) args[1]);
            return;
        } else if (id == NotificationCenter.checkAppUpdate) {
            org.welnovel.messenger.UpdateController.Companion.getInstance().checkUpdate(false);
            return;
        } else if (id == NotificationCenter.checkUpdateResult) {
            org.welnovel.messenger.UpdateController.UpdateMsg update = args.length > 0 ? (org.welnovel.messenger.UpdateController.UpdateMsg) args[0] : null;
            String title = LocaleController.getString("checkNewVersion", R.string.checkNewVersion);
            String message;
            if (update == null) {
                message = LocaleController.getString("CheckUpdateFailed", R.string.CheckUpdateFailed);
            } else if (update.isUpdate()) {
                title = LocaleController.formatString("NewVersionAvailable", R.string.NewVersionAvailable, update.getVersionName());
                message = (update.getDescription().isEmpty() ? "" : update.getDescription() + "\n\n") + update.getUrl();
            } else {
                message = LocaleController.getString("NoNewVersion", R.string.NoNewVersion);
            }
            org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            if (update != null && update.isUpdate() && !update.getUrl().isEmpty()) {
                // the new version is downloaded from the answer's address
                builder.setPositiveButton(LocaleController.getString("UpdateDownload", R.string.UpdateDownload),
                        (dialog, which) -> org.welnovel.messenger.UpdateController.Companion.getInstance().startDownload(this, update.getUrl()));
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            }
            builder.show();
            return;
        }
        if (id == NotificationCenter.ACCOUNT_LOGIN_CHANGED && (Integer) args[0] == UserConfig.selectedAccount
                && !UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            ArrayList<Integer> accounts = UserConfig.getActivatedAccounts();
            if (!accounts.isEmpty()) {
                switchToAccount(accounts.get(0));
            } else {
                actionBarLayout.removeAllFragments();
                showFirstScreen();
            }
        }
    }

    private void showFirstScreen() {
        if (!UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            actionBarLayout.presentFragment(new LoginActivity());
        } else {
            // the main screen reads its arguments ("newAccount" missing: no switching hint)
            org.welnovel.ui.ptactivities.MainActivity_V2 main = new org.welnovel.ui.ptactivities.MainActivity_V2();
            main.setArguments(new Bundle());
            actionBarLayout.presentFragment(main);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        ApplicationLoader.mainInterfacePaused = false;
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationLoader.mainInterfacePaused = true;
        actionBarLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.ACCOUNT_LOGIN_CHANGED);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.alertMessage);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.showToastMessage);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.checkUpdateResult);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.showToastMessage);
        }
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = actionBarLayout.getLastFragment();
        if (fragment != null) {
            fragment.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidUtilities.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment fragment = actionBarLayout.getLastFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidUtilities.checkDisplaySize(this, newConfig);
        actionBarLayout.onConfigurationChanged(newConfig);
    }
}
