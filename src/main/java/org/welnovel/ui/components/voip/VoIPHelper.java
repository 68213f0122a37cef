package org.welnovel.ui.components.voip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.voip.VoIPService;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.SaveDialogOwner;

/**
 * Starts voice (type 1) and video (type 2) calls (from a screen, the user picks which): once the microphone (and for video the camera)
 * may be used, else the permissions are asked for (request 101 for voice, 102 for video) and the
 * screen calls again with the answer; and the alerts that send the user to the app's settings.
 */
public final class VoIPHelper {

    private VoIPHelper() {
    }

    /** Calls the user from a screen: the user picks a voice or a video call in a sheet. */
    public static void startCall(BaseFragment fragment, TLRPC.User user) {
        Activity activity = fragment.getParentActivity();
        if (user == null || activity == null) {
            return;
        }
        CharSequence[] items = new CharSequence[]{
                LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall),
                LocaleController.getString("ChatVideoCall", R.string.ChatVideoCall)};
        fragment.showDialog(new AlertDialog3.BottomSheetBuilder(activity)
                .setCancelable(true)
                .setItems(1, items, (dialog, which) -> startCall(fragment.getCurrentAccount(), user, activity,
                        fragment.getMessagesController().getUserFull(user.id),
                        which == 0 ? VoIPService.CALL_TYPE_AUDIO : VoIPService.CALL_TYPE_VIDEO))
                .create());
    }

    public static void startCall(int account, TLRPC.User user, Activity activity, TLRPC.UserFull userFull, int callType) {
        if (user == null || activity == null) {
            return;
        }
        if (VoIPService.getSharedInstance() != null) {
            // One call at a time: its screen comes back.
            VoipOverlayManager.getInstance().startVoipActivity(activity);
            return;
        }
        if (userFull != null && !userFull.phone_calls_available) {
            new AlertDialog2.AlertDialogBuilder(activity)
                    .setMessage(LocaleController.getString("CallNotAvailable", R.string.CallNotAvailable))
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                    .show();
            return;
        }
        String[] permissions = callType == VoIPService.CALL_TYPE_VIDEO
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, callType == VoIPService.CALL_TYPE_VIDEO ? 102 : 101);
                return;
            }
        }
        VoIPService.startCall(activity, account, user, callType);
    }

    /**
     * A button of a save dialog (SaveDialogClickListener): the positive one hands the typed name
     * (the file's own name when the field is empty) and the checked options to the dialog's owner;
     * every button closes the dialog.
     */
    public static void onSaveDialogClick(SaveDialogOwner owner, EditText nameInput, long chatId, long dialogId, int type,
                                         boolean[] checkedItems, File targetFile, Context context, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String name = nameInput.getText().toString().trim();
            owner.onSave(name.isEmpty() ? targetFile.getName() : name, chatId, dialogId, type, checkedItems, targetFile);
        }
        dialog.dismiss();
    }

    public static void showMicrophonePermissionAlert(Activity activity, Runnable onCancel) {
        showSettingsAlert(activity, LocaleController.getString("PermissionNoAudio", R.string.PermissionNoAudio), onCancel);
    }

    public static void showCameraPermissionAlert(Activity activity, Runnable onCancel) {
        showSettingsAlert(activity, LocaleController.getString("PermissionNoCamera", R.string.PermissionNoCamera), onCancel);
    }

    private static void showSettingsAlert(Activity activity, CharSequence message, Runnable onCancel) {
        if (activity == null) {
            return;
        }
        new AlertDialog2.AlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings), (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }
}
