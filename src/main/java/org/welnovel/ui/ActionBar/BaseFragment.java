package org.welnovel.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DraftManager;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.NotificationsController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;

/**
 * One screen. An ActionBarLayout shows it: onFragmentCreate when it is presented (false refuses),
 * createView to build its view, onResume/onPause as it comes on top or leaves it, and
 * onFragmentDestroy when it is finished. Its account is the selected one at construction.
 */
public class BaseFragment {

    protected View fragmentView;
    protected ActionBarLayout parentLayout;
    public ActionBar actionBar;
    protected Bundle arguments;
    protected int currentAccount = UserConfig.selectedAccount;
    public int classGuid;
    protected Dialog visibleDialog;
    protected boolean isFinished;
    /** Set by screens whose action bar item completes the screen's work. */
    protected boolean doneAction;
    /** Set by screens that paint their own background. */
    protected boolean hasOwnBackground;
    private AlertDialog2 progressDialog;
    /** The snack bar the screen shows short notices in, when its layout has one. */
    public org.welnovel.ui.components.SnackView snackView;
    /** Whether the screen may be closed by swiping back. */
    protected boolean swipeBackEnabled = true;
    /** False for a screen that keeps its orientation (it locks it itself) while it shows. */
    protected boolean allowRotation = true;
    /** The status bar the screen asks for (light, no full screen) and leaves behind when it closes. */
    protected boolean statusBarMode;
    /** The main screen's page a screen asks for; NotificationCenter.R then makes the main screen show it. */
    private static int tabIndex;

    public BaseFragment() {
        classGuid = ConnectionsManager.generateClassGuid();
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    /** A fragment of the given account. */
    public BaseFragment(int account, Bundle args) {
        this(args);
        currentAccount = account;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    public static int getTabIndex() {
        return tabIndex;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(int account) {
        if (fragmentView != null) {
            throw new IllegalStateException("trying to set current account when fragment UI already created");
        }
        currentAccount = account;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    /** The view group of the fragment's own screen, to which panels opened over it are added. */
    public android.view.ViewGroup getContainerView() {
        return fragmentView instanceof android.view.ViewGroup ? (android.view.ViewGroup) fragmentView : null;
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    public boolean isFinishing() {
        return isFinished;
    }

    /** Builds the fragment's view; the layout adds the action bar above it when it asks to be. */
    public View createView(Context context) {
        return null;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    /** Reads the arguments before the fragment is created; false refuses it (checked before onFragmentCreate). */
    public boolean readArguments() {
        return true;
    }

    /** Called when the fragment's view is dropped. */
    public void onDestroyView() {
    }

    /** Called when the fragment is about to be finished; false keeps it open. */
    public boolean onPreFinish() {
        return true;
    }

    public void onFragmentDestroy() {
        isFinished = true;
        if (actionBar != null) {
            actionBar.setEnabled(false);
        }
    }

    public void onResume() {
    }

    public void onPause() {
        if (actionBar != null) {
            actionBar.closeSearchField();
        }
    }

    /** Called when the fragment has come on top of the stack and is shown again. */
    protected void onBecomeVisible() {
    }

    /** Return false to keep the fragment open on Back. */
    public boolean onBackPressed() {
        return true;
    }

    /** The fragment keeps what it needs across the host being recreated (read back by onRestoreState). */
    public void onSaveState(Bundle args) {
    }

    public void onRestoreState(Bundle args) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The permission answer under the name several screens override. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onTransitionStart(boolean isOpen, boolean backward) {
    }

    public void onTransitionEnd(boolean isOpen, boolean backward) {
        // A screen that starts its work only once it is fully in view (knock-knock's door) is told so.
        if (isOpen && this instanceof org.welnovel.ui.knockknock.IUpdateFragment) {
            ((org.welnovel.ui.knockknock.IUpdateFragment) this).onBecomeFullyVisible();
        }
    }

    /**
     * A fragment's own opening animation: it runs callback when done and returns the animation;
     * null (the default) shows the fragment at once.
     */
    protected android.animation.AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        return null;
    }

    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[0];
    }

    public void setParentLayout(ActionBarLayout layout) {
        if (parentLayout == layout) {
            return;
        }
        parentLayout = layout;
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            if (parentLayout != null && parentLayout.getContext() != fragmentView.getContext()) {
                fragmentView = null;
            }
        }
        if (actionBar != null) {
            boolean differentParent = parentLayout != null && parentLayout.getContext() != actionBar.getContext();
            if (actionBar.getAddToContainer() || differentParent) {
                ViewGroup parent = (ViewGroup) actionBar.getParent();
                if (parent != null) {
                    parent.removeView(actionBar);
                }
            }
            if (differentParent) {
                actionBar = null;
            }
        }
        if (parentLayout != null && actionBar == null) {
            actionBar = createActionBar(parentLayout.getContext());
            actionBar.setParentFragment(this);
        }
    }

    public ActionBar createActionBar(Context context) {
        ActionBar bar = new ActionBar(context);
        bar.setBackgroundColor(Theme.getColor("actionBarDefault"));
        bar.setItemsBackgroundColor(Theme.getColor("actionBarDefaultSelector"), false);
        bar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
        return bar;
    }

    /** Drops the view (and the action bar, when the layout placed it) so the next show rebuilds them. */
    protected void clearViews() {
        if (fragmentView != null) {
            onDestroyView();
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            fragmentView = null;
        }
        if (actionBar != null) {
            ViewGroup parent = (ViewGroup) actionBar.getParent();
            if (parent != null) {
                parent.removeView(actionBar);
            }
            actionBar = null;
        }
        parentLayout = null;
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.getParentActivity() : null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    /** Whether a swipe from the edge may close this fragment (swipeBackEnabled). */
    public boolean canSwipeBack() {
        return swipeBackEnabled;
    }

    public void finishFragment() {
        finishFragment(true);
    }

    /** Closes this fragment when it is on top of the stack; a fragment below it is removed instead. */
    public void finishFragment(boolean animated) {
        if (isFinished || parentLayout == null || !onPreFinish()) {
            return;
        }
        if (parentLayout.getLastFragment() == this) {
            parentLayout.closeLastFragment(animated);
        } else {
            removeSelfFromStack();
        }
    }

    public void removeSelfFromStack() {
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, null);
    }

    /**
     * Shows the dialog as this fragment's one visible dialog, replacing any other; nothing is shown
     * while the fragment is not attached or is finishing.
     */
    /** The two flags (allowed during a transition, over a passcode screen) do not change how the dialog shows here. */
    public Dialog showDialog(Dialog dialog, boolean allowInTransition, boolean allowInPasscode, DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(dialog, onDismissListener);
    }

    public Dialog showDialog(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        if (dialog == null || parentLayout == null || isFinished) {
            return null;
        }
        Activity activity = getParentActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        dismissCurrentDialog();
        DialogInterface.OnDismissListener ownListener = dialog instanceof AlertDialog2 ? ((AlertDialog2) dialog).onDismissListener : null;
        visibleDialog = dialog;
        visibleDialog.setOnDismissListener(d -> {
            if (ownListener != null) {
                ownListener.onDismiss(d);
            }
            if (onDismissListener != null) {
                onDismissListener.onDismiss(d);
            }
            onDialogDismiss((Dialog) d);
            if (d == visibleDialog) {
                visibleDialog = null;
            }
        });
        visibleDialog.show();
        return visibleDialog;
    }

    protected void onDialogDismiss(Dialog dialog) {
    }

    /** Shows a progress dialog over the screen while work is under way, or hides it. */
    public void showProgress(boolean show) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show && getParentActivity() != null) {
            progressDialog = new AlertDialog2(getParentActivity(), 3);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /** A message with an OK button. */
    public Dialog showAlert(CharSequence message) {
        return showAlertWithDismiss(message, null);
    }

    /** A message with an OK button; onDismiss runs when it closes. */
    public Dialog showAlertWithDismiss(CharSequence message, DialogInterface.OnDismissListener onDismiss) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return showDialog(builder.create(), onDismiss);
    }

    /** A message with an OK button; onDismiss runs when it closes. */
    public Dialog showAlert(CharSequence message, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismiss(message, onDismiss);
    }

    /** A message with one button of the given text; onDismiss runs when it closes. */
    public Dialog showAlertWithButton(CharSequence message, CharSequence button, DialogInterface.OnDismissListener onDismiss) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(button, null);
        return showDialog(builder.create(), onDismiss);
    }

    /** A titled message with an OK button. */
    public Dialog showAlertDialog(CharSequence title, CharSequence message) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return showDialog(builder.create());
    }

    /** A message with two buttons, each with its listener (null only closes). */
    public Dialog showConfirmDialog(CharSequence message, CharSequence positive, DialogInterface.OnClickListener onPositive,
                                    CharSequence negative, DialogInterface.OnClickListener onNegative) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positive, onPositive);
        builder.setNegativeButton(negative, onNegative);
        return showDialog(builder.create());
    }

    public Dialog getVisibleDialog() {
        return visibleDialog;
    }

    public void setVisibleDialog(Dialog dialog) {
        visibleDialog = dialog;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog == null) {
            return;
        }
        try {
            visibleDialog.dismiss();
        } catch (Exception ignore) {
            // the window is already gone
        }
        visibleDialog = null;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (getParentActivity() != null) {
            getParentActivity().startActivityForResult(intent, requestCode);
        }
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public NotificationCenter getGlobalNotificationCenter() {
        return NotificationCenter.getGlobalInstance();
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public org.welnovel.messenger.query.MediaDataController getMediaDataController() {
        return org.welnovel.messenger.query.MediaDataController.getInstance(currentAccount);
    }

    /** The sticker screens name the same controller so. */
    public org.welnovel.messenger.query.MediaDataController getStickersController() {
        return getMediaDataController();
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    /** The group screens name the messages controller so (group search, nearby groups). */
    public MessagesController getGroupsController() {
        return getMessagesController();
    }

    public org.welnovel.messenger.PhotosController getPhotosController() {
        return org.welnovel.messenger.PhotosController.getInstance(currentAccount);
    }

    public org.welnovel.messenger.UserDataController getUserDataController() {
        return org.welnovel.messenger.UserDataController.getInstance(currentAccount);
    }

    public ContactsController getContactsController() {
        return ContactsController.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public FileLoader getFileLoader() {
        return FileLoader.getInstance(currentAccount);
    }

    public NotificationsController getNotificationsController() {
        return NotificationsController.getInstance(currentAccount);
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(currentAccount);
    }

    /** The story viewer, opening over this screen's activity. */
    public org.welnovel.ui.Stories.recorder.StoryViewerLauncher getStoriesManager() {
        return org.welnovel.ui.Stories.recorder.StoryViewerLauncher.getInstance(getParentActivity(), currentAccount);
    }

    private FragmentNavigator navigator;

    /** Opens chats and other screens over this one. */
    public FragmentNavigator getNavigator() {
        if (navigator == null) {
            navigator = new FragmentNavigator(this);
        }
        return navigator;
    }

    public org.welnovel.messenger.redpacket.RedPacketManager getRedPacketController() {
        return org.welnovel.messenger.redpacket.RedPacketManager.getInstance(currentAccount);
    }

    /** The red packets in a coin, paid with the pay password (the older manager: themes, history by year). */
    public org.welnovel.messenger.RedPacketManager getRedpacketController() {
        return org.welnovel.messenger.RedPacketManager.getInstance(currentAccount);
    }

    public org.welnovel.messenger.config.AccountConfig getAccountConfig() {
        return org.welnovel.messenger.config.AccountConfig.Companion.getInstance(currentAccount);
    }

    public MomentsProtoController getMomentsController() {
        return MomentsProtoController.getInstance(currentAccount);
    }

    public org.welnovel.ui.nearby.NearbyManager getNearbyManager() {
        return org.welnovel.ui.nearby.NearbyManager.Companion.getInstance(currentAccount);
    }

    /** The story viewer this screen opens stories in. */
    public org.welnovel.ui.Stories.recorder.StoryViewerLauncher getOrCreateStoryViewer() {
        return org.welnovel.ui.Stories.recorder.StoryViewerLauncher.getInstance(getParentActivity(), currentAccount);
    }

    public DraftManager getDraftManager() {
        return DraftManager.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public org.welnovel.messenger.config.AccountSettings getAccountSettings() {
        return org.welnovel.messenger.config.AccountSettings.Companion.getInstance(currentAccount);
    }

    public org.welnovel.messenger.wallet.WalletRequestManager getWalletRequestManager() {
        return org.welnovel.messenger.wallet.WalletRequestManager.Companion.getInstance(currentAccount);
    }

    public org.welnovel.messenger.ad.AdManager getAdManager() {
        return org.welnovel.messenger.ad.AdManager.Companion.getInstance(currentAccount);
    }

    public org.welnovel.messenger.config.PrivacyConfig getPrivacyConfig() {
        return org.welnovel.messenger.config.PrivacyConfig.getInstance(currentAccount);
    }

    public org.welnovel.messenger.SecurityController getSecurityController() {
        return org.welnovel.messenger.SecurityController.getInstance(currentAccount);
    }

    public org.welnovel.messenger.DownloadController getDownloadController() {
        return org.welnovel.messenger.DownloadController.getInstance(currentAccount);
    }



    /** Names the page for the usage statistics (written to the log). */
    protected void setPageName(Context context, String pageName) {
        org.welnovel.messenger.FileLog.d("stat page " + pageName);
    }
}
