/*
 * Shows and edits the signed-in user's profile as a RecyclerView list: avatar header, status, bio,
 * QR code, name, username, phone, gender, birthday, area, account switching and logout.
 * rebuildRows gives each row a position, and ProfileAdapter maps positions to view types and binds
 * them from cached self info plus the unsaved picks held in countryCode, birthDate and
 * genderValue. Picker dialogs and CountrySelectListener write those fields and refresh single
 * rows. The done menu item sends the picks as a JSON payload through saveProfile, and a successful
 * response updates the cached and stored self info, then closes the screen. Observers registered
 * in onFragmentCreate and removed in onFragmentDestroy keep the rows and the avatar current.
 */
package org.welnovel.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.welnovel.PhoneFormat.PhoneFormat;
import org.welnovel.messenger.ActionBarTextHelper;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserDetailInfo;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.AccountCell;
import org.welnovel.ui.Cells.ActionSheetItems;
import org.welnovel.ui.Cells.ProfileStatusCell;
import org.welnovel.ui.Cells.LabelValueArrowCell;
import org.welnovel.ui.Cells.InputCell;
import org.welnovel.ui.Cells.QrCodeCell;
import org.welnovel.ui.Contact.Country;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.DatePicker.DatePickerDialog2;
import org.welnovel.ui.components.DatePicker.ListPickerDialog;
import org.welnovel.ui.components.DatePicker.DatePickerUtils;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.AvatarPicker;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.settings.AboutEditFragment;
import org.welnovel.ui.userguidance.DisplayHighLight;
import org.welnovel.ui.userguidance.HighlightParams;
import org.welnovel.ui.userguidance.UserGuidance;
import org.welnovel.tgnet.ApiTypes;

public class ProfileEditFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView recyclerView;
    /**
     * Short country name chosen in the list. It is package-private because CountrySelectListener
     * writes it. When it is empty, saving and the area row fall back to defaultCountryCode.
     */
    String countryCode;
    /**
     * Country short name that createView derives from the calling code of the bound phone number.
     * It stays null when the user has no valid phone.
     */
    private String defaultCountryCode;
    /**
     * Date picked on this screen as a yyyy-MM-dd string, e.g. 1990-03-07. When saving and binding,
     * it takes priority over birthDateText.
     */
    private String birthDate;
    /**
     * Birthday text shown in the row. It is formatted from the cached detail info or copied from
     * birthDate during binding, and saveProfile uses it when nothing was picked.
     */
    private String birthDateText;
    /**
     * Menu item id of the done button; createView routes this id to saveProfile.
     */
    private final static int DEFAULT_FLAG = 1;
    private BackupImageView avatarView;
    private FrameLayout headerLayout;
    private QrCodeCell headerCell;
    private ProfileAdapter adapter;
    private QrCodeDialog photoMenuDialog ;
    private LottieLoadingDialog loadingDialog;
    /**
     * Gender code, -1 while unknown. The picker writes the chosen list position here, so positions
     * 0, 1 and 2 become codes 0, 1 and 2.
     */
    private int genderValue = -1;
    /**
     * Order must match the gender codes: the binding shows the first label for code 0, the second
     * for code 1 and the third for any other code.
     */
    private final String[] genderLabels = new String[]{
            LocaleController.getString("ProfileMan", org.welnovel.messenger.web.R.string.ProfileMan),
            LocaleController.getString("ProfileWomen", org.welnovel.messenger.web.R.string.ProfileWomen),
            LocaleController.getString("ProfileOther", org.welnovel.messenger.web.R.string.ProfileOther)
    };


    /**
     * rebuildRows reassigns the row positions below. A value of -1 marks a row that is not shown,
     * and it never equals an adapter position.
     */
    int rowCount;
    private int headerRow;
    private int statusRow;
    private int aboutRow;
    private int qrCodeRow;
    private int nameRow;
    private int usernameRow;

    private  int phoneRow;
    private  int genderRow;

    private  int birthdayRow;
    /**
     * Package-private so that CountrySelectListener can refresh this row.
     */
    int areaRow;
    private int addAccountRow;
    private int logoutRow;

    private AvatarPicker avatarHelper = new AvatarPicker();

    private ApiTypes.UserFullInfo currentUserInfo = null;

    /**
     * Maps a list position to the account number shown there. Keys are kept in ascending order, so
     * the last key is the bottom row of the account group.
     */
    private SparseArray<Integer> accountRows = new SparseArray<>();
    /**
     * Positions that are drawn as spacer cells, which is view type 2 in the adapter.
     */
    private ArrayList<Integer> sectionRowIndexes = new ArrayList<>();
    /**
     * Placeholder drawable for the avatar. updateAvatar fills it from the user before loading the
     * image.
     */
    AvatarDrawable avatarLoader = new AvatarDrawable();

    /**
     * Reports guidance step 10 as done and posts userGuidanceFinished. It is called from both
     * highlight click handlers and from the completion callback in showGuideTips.
     */
    private void dismissGuide() {
        UserGuidance.reportGuidanceStep(currentAccount, 10);
        getNotificationCenter().postNotificationName(NotificationCenter.userGuidanceFinished);
    }

    /**
     * Builds the header once. The adapter's type 0 holder reuses this same headerLayout, so this
     * must run before the adapter is created. Tapping the avatar opens the photo options.
     */
    private void setupHeader(Context context) {
        avatarLoader.setTextSize(org.welnovel.messenger.AndroidUtilities.dp(28f));
        headerLayout = new FrameLayout(context);
        avatarView = new BackupImageView(context);
        avatarView.setCornerRadius(org.welnovel.messenger.AndroidUtilities.dp(50));
        avatarView.setPivotX(0);
        avatarView.setPivotY(0);
        // The state listener fires on each image change of the avatar receiver and forwards it to
        // onAvatarLoaded, which keeps the QR cell's bitmap in step.
        avatarView.getImageReceiver().setStateListener((receiver, isSet, isThumb) -> onAvatarLoaded(receiver, isSet, isThumb));
        headerLayout.addView(avatarView, LayoutHelper.createFrame(92, 92, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 24, 0, 20));
        avatarView.setOnClickListener(view -> showAvatarOptions());

        ImageView imageView = new ImageView(context);
        imageView.setPadding(org.welnovel.messenger.AndroidUtilities.dp(8), org.welnovel.messenger.AndroidUtilities.dp(8), org.welnovel.messenger.AndroidUtilities.dp(8), org.welnovel.messenger.AndroidUtilities.dp(8));
        imageView.setColorFilter(org.welnovel.ui.ActionBar.Theme.getColor("key_global_theme_color"));
        imageView.setImageResource(org.welnovel.messenger.web.R.drawable.icon_mine_camera);
        imageView.setBackground(org.welnovel.ui.ActionBar.Theme.createCircleDrawable(org.welnovel.messenger.AndroidUtilities.dp(20), 0xFFFFFFFF));
        imageView.setElevation(org.welnovel.messenger.AndroidUtilities.dp(4));
        headerLayout.addView(imageView, LayoutHelper.createFrame(40, 40, Gravity.CENTER_HORIZONTAL, 30, 78, 0, 0));
    }

    /**
     * Collects the unsaved edits and sends them as one profile update request. Birthday, gender,
     * contact source and country travel as a JSON string in the request's data field. Nothing is
     * sent when there is no activity or no cached self full info.
     */
    private void saveProfile() {
        final ApiTypes.UserFullInfo userFullInfo = getMessagesController().getSelfUserFullInfo();
        if(getParentActivity()==null||userFullInfo==null) return;

        // Modal progress dialog. Touch and back cannot close it; only the Cancel button or the
        // response handlers dismiss it.
        AlertDialog2 dialog = new AlertDialog2(this.getParentActivity(), 1);
        dialog.setMessage(LocaleController.getString("Loading", org.welnovel.messenger.web.R.string.Loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TLRPC.User currUser = getMessagesController().getUser(getUserConfig().getClientUserId());

        final ApiTypes.UpdateProfileRequest cc = new ApiTypes.UpdateProfileRequest();
        // Bio and names are copied from the cache, with null names turned into empty strings, so
        // the request resends them unchanged.
        cc.about = userFullInfo.user_full.about;
        cc.first_name = TextUtils.isEmpty(currUser.first_name) ? "" : currUser.first_name;
        cc.last_name = TextUtils.isEmpty(currUser.last_name) ? "" : currUser.last_name;

        final HashMap<String, Object> params = new HashMap<>();
        // The picked date wins. The displayed birthDateText is used only when nothing was picked,
        // and birth_date is left out when both are empty.
        if (!TextUtils.isEmpty(this.birthDate)) {
            params.put("birth_date", DatePickerUtils.parseBirthDate(this.birthDate));
        }
        if (TextUtils.isEmpty(birthDate) && !TextUtils.isEmpty(birthDateText)) {
            params.put("birth_date", DatePickerUtils.parseBirthDate(this.birthDateText));
        }

        // contact_source is resent from the cached detail info when that info is present.
        if (userFullInfo.userDetailInfo != null) {
            params.put("contact_source", userFullInfo.userDetailInfo.getContactSource());
        }
        // Gender is sent only once it is known; -1 means neither the server nor the picker gave a
        // value.
        if(genderValue != -1){
            params.put("gender", genderValue);
        }
        // The key is always put. Its value is defaultCountryCode when no country is set, and that
        // default can itself be null.
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_short2", countryCode);
        } else {
            params.put("country_short2", defaultCountryCode);
        }

        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        // Gson turns the map into JSON, e.g. {"gender":1,"country_short2":"DE"}; key order follows
        // the HashMap.
        answer.data = new Gson().toJson(params);
        cc.data = answer;
        // The callback keeps the dialog, the request and params, so the success path can rebuild
        // the cached detail info from exactly what was sent.
        int requestId = getConnectionsManager().sendRequest(cc, (response, error) -> onProfileUpdateResponse(dialog,cc,params,response,error), 2);
        // Ties the request id to this fragment's classGuid in the connections manager.
        getConnectionsManager().bindRequest(requestId, classGuid);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the pending request by its id, then closes the dialog. A failure to
                // dismiss is only logged.
                getConnectionsManager().cancelRequest(requestId, true);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
        dialog.show();
    }

    /**
     * No-op listener used for the birthday picker's Cancel button.
     */
    public static void onCancelNoop(DialogInterface dialog, int which) {
    }

    private static void onDismissNoop(DialogInterface dialog, int which) {
    }


    /**
     * Closes the progress dialog and shows an alert chosen from the server error text. The two bio
     * errors need an exact match, sensitive words need only a prefix match
     * (CONTAINS_SENSITIVE_WORDS followed by any suffix), and anything else gets the generic
     * failure message.
     */
    private void onUpdateProfileError(final AlertDialog2 dialog, final TLRPC.TL_error error) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        String alertMsg;
        if(error.text.equals("ABOUT_TOO_LONG")){
            alertMsg = LocaleController.getString("AboutLengTooLong", org.welnovel.messenger.web.R.string.AboutLengTooLong);
        }else if(error.text.equals("ABOUT_INVALID")){
            alertMsg = LocaleController.getString("AboutInvalid", org.welnovel.messenger.web.R.string.AboutInvalid);
        }else if(error.text.startsWith("CONTAINS_SENSITIVE_WORDS")){
            alertMsg = LocaleController.getString("SensitiveWords", org.welnovel.messenger.web.R.string.SensitiveWords);
        }else{
            alertMsg = LocaleController.getString("AboutUpdateFailed", org.welnovel.messenger.web.R.string.AboutUpdateFailed);
        }
        AlertDialogHelper.showSimpleAlert(this, alertMsg);
    }

    /**
     * Applies a successful update on the UI thread. It stores the returned user in the cached full
     * info, copies the sent names onto the cached user, persists the config and the self info,
     * notifies observers, syncs user data and closes the screen.
     */
    private void onUpdateProfileSuccess(AlertDialog2 dialog, final TLRPC.User user, final ApiTypes.UpdateProfileRequest cc, HashMap<String, Object> params) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        TLRPC.UserFull _sui = null;
        ApiTypes.UserFullInfo currUserFullInfo = getMessagesController().getSelfUserFullInfo();
        // The returned user replaces the one held in the cached full info. When no info is cached,
        // sui stays null and the userInfoDidLoad post below is skipped.
        if(currUserFullInfo!=null){
            _sui = currUserFullInfo.user_full;
            _sui.user = user;
        }
        final TLRPC.UserFull sui = _sui;
        final TLRPC.User currUser = getMessagesController().getUser(getUserConfig().getClientUserId());
        if (currUser != null) {
            currUser.first_name = cc.first_name;
            currUser.last_name  =  cc.last_name;
        }
        // Saved after the name copy, so the stored config carries the names from the request.
        getUserConfig().saveConfig(true);

        final ApiTypes.UserFullInfo selfUserInfo = getMessagesController().getSelfUserFullInfo();
        if(selfUserInfo!=null){
            // sui is the same object read above, or null when no full info was cached at that
            // point.
            selfUserInfo.user_full = sui;
            if(selfUserInfo.userDetailInfo!=null){
                // The detail info is rebuilt only from what was sent. Missing birth_date becomes
                // 0, missing contact_source 0 and missing gender 2. The casts need a boxed Long
                // and Integer or they throw ClassCastException. A null country becomes an empty
                // string.
                selfUserInfo.userDetailInfo = new UserDetailInfo(
                        params.containsKey("birth_date")?(long)params.get("birth_date"):0
                        ,params.containsKey("contact_source")? (int) params.get("contact_source"):0
                        ,params.containsKey("gender")? (int) params.get("gender"):2,params.get("country_short2")==null?"":""+params.get("country_short2"));
            } else{
                selfUserInfo.userDetailInfo = null;
            }
            // Only a rebuilt detail info is written to preferences under selfUserInfo. When the
            // detail info was set to null, the value stored earlier is left as it is.
            if(selfUserInfo.userDetailInfo!=null){
                SharedPreferences preferences = AppConfig3.Companion.getInstance().getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selfUserInfo", org.welnovel.messenger.AndroidUtilities.serializeUserFullInfo(selfUserInfo));
                editor.apply();
            }
        }


        // Mask 1 on updateInterfaces reaches didReceivedNotification and reloads the avatar.
        getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
        getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1);
        if(currUser != null && sui != null) {
            getNotificationCenter().postNotificationName(NotificationCenter.userInfoDidLoad, currUser.id, sui);
        }
        getUserDataController().syncUserData();
        // The screen closes only on success. On error, onUpdateProfileError leaves the user here
        // with their picks intact.
        finishFragment();
    }

    /**
     * Network callback. With no error, the response is cast to TLRPC.User, which throws
     * ClassCastException for any other type. Both outcomes are posted to the UI thread because
     * they touch dialogs and the fragment.
     */
    private void onProfileUpdateResponse(final AlertDialog2 dialog, final ApiTypes.UpdateProfileRequest cc, final HashMap<String, Object> params, final TlObject response, final TLRPC.TL_error error) {

        if(error == null){
            final TLRPC.User userResp = (TLRPC.User) response;
            AndroidUtilities.runOnUIThread(() -> onUpdateProfileSuccess(dialog,userResp,cc,params));
        }else{
            AndroidUtilities.runOnUIThread(() -> onUpdateProfileError(dialog,error));
        }
    }

    /**
     * Asks for confirmation before logging out. The positive button calls performLogout(true), and
     * Cancel has no listener.
     */
    private void showTerminateSessionDialog(){
        if(getParentActivity()==null) return;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("TerminateSessionQuestion", org.welnovel.messenger.web.R.string.TerminateSessionQuestion,
                builder, "TerminateSessionTitle", org.welnovel.messenger.web.R.string.TerminateSessionTitle,"OK", org.welnovel.messenger.web.R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getMessagesController().performLogout(true);
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        final AlertDialog2 dialog = builder.create();
        dialog.setAutoDismiss(false);
        showDialog(dialog);
    }

    /**
     * Builds the avatar action sheet from two parallel lists: items holds the labels and actions
     * holds the code of each shown label, so a tap position maps back to a code. Example: with no
     * photo the lists are [FromCamera, SelectPic] and [0, 2], so tapping the second item (index 1)
     * gives action 2 and opens the gallery, not the viewer.
     */
    private void showAvatarOptions(){
        TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        // Viewing and deleting are offered only when the user has a big photo.
        boolean hasPhoto = user!=null&& user.photo!=null&&user.photo.photo_big!=null;
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<Integer> actions = new ArrayList<>();
        ActionSheetItems.addItem("FromCamera",org.welnovel.messenger.web.R.string.FromCamera,items,0,actions);
        if(hasPhoto) ActionSheetItems.addItem("OpenPic",org.welnovel.messenger.web.R.string.OpenPic,items,1,actions);
        ActionSheetItems.addItem("SelectPic",org.welnovel.messenger.web.R.string.SelectPic,items,2,actions);
        if(hasPhoto) ActionSheetItems.addItem("DeleteHead",org.welnovel.messenger.web.R.string.DeleteHead,items,3,actions);
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int action = actions.get(i);
                if(action ==0){
                    avatarHelper.openCamera();
                } else if(action ==1){
                    if(hasPhoto) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerProvider);
                    }
                } else if(action ==2){
                    avatarHelper.openGallery();
                } else if(action ==3){
                    getMessagesController().deleteUserPhoto(null);
                }
            }
        });
        final AlertDialog2 alertDialog = builder.create();
        showDialog(alertDialog);
        if(alertDialog!=null) alertDialog.showAnimated();

    }

    /**
     * Opens the bio editor and passes the cached about text under the sign key. The key is left
     * out when no bio is cached.
     */
    private void openAboutEditor(){
        ApiTypes.UserFullInfo userInfo = getMessagesController().getSelfUserFullInfo();
        BaseFragment fragment = new AboutEditFragment();
        Bundle args = new Bundle();
        if(userInfo!=null&&userInfo.user_full!=null&&userInfo.user_full.about!=null){
            args.putString("sign",userInfo.user_full.about);
        }
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /**
     * Routes a tap by comparing the position with each row index. Logout works in guest mode, but
     * guest mode ignores every other row. Rows that are not shown hold -1 and never match.
     */
    private void onItemClick(View view, int position) {
        if (logoutRow == position) {
            showTerminateSessionDialog();
        } else {
            if (getUserConfig().isGuestMode()) {
                return;
            }
            if(position==usernameRow) {
                BaseFragment fragment = new AccountSetupFragment();
                presentFragment(fragment);
            } else if(position==nameRow) {
                // The name editor opens only after the full self info has loaded.
                if (getMessagesController().getSelfUserFullInfo()!=null) {
                    BaseFragment fragment = new EditNameFragment();
                    presentFragment(fragment);
                }
            } else if(position==phoneRow) {
                // Phone binding opens only when the feature flag is on, which matches the
                // adapter's isEnabled check.
                if(MessagesController.phoneBindEnabled){
                    BaseFragment fragment = new PhoneBindFragment();
                    presentFragment(fragment);
                }
            } else if(genderRow == position) {

                showGenderPicker(Arrays.asList(genderLabels));
            } else if(birthdayRow == position) {
                // Seeds the date picker with the cached birthday, or with 1 January 1990 when none
                // is cached. The default is built in local time with all other fields cleared,
                // then divided by 1000 to give seconds, the same unit passed to formatBirthDate
                // for the cached value.
                ApiTypes.UserFullInfo userInfo = getMessagesController().getSelfUserFullInfo();
                long birthDate;
                if (userInfo != null && userInfo.userDetailInfo != null && userInfo.userDetailInfo.getBirthDate() != 0) {
                    birthDate = userInfo.userDetailInfo.getBirthDate();
                }else{
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, 1990);
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    birthDate = calendar.getTimeInMillis() / 1000;
                }
                // The date goes through a formatted string and back into a [year, month, day] list
                // of integers for the picker.
                String birthdayStr = "" + DatePickerUtils.formatBirthDate(birthDate);
                showBirthdayPicker(DatePickerUtils.splitDate(birthdayStr));
            }else if(areaRow == position){
                // When the list reports a pick, the listener writes the chosen country straight
                // into countryCode and refreshes areaRow.
                CountryListFragment fragment = new CountryListFragment(false);
                fragment.setCountrySelectListener(new CountrySelectListener(this));
                presentFragment(fragment);
            }else if(accountRows.indexOfKey(position)>=0){
                Integer accountId = accountRows.get(position);
                if(accountId ==null) return;
                ((LaunchActivity)getParentActivity()).switchToAccount(accountId);
            }
        }
    }

    private void onAvatarClicked(View view) {
        showAvatarOptions();
    }

    /**
     * Gives the QR cell the receiver's current bitmap on each avatar state change. headerCell is
     * null until the type 8 holder is created, and until then nothing happens.
     */
    private void onAvatarLoaded(ImageReceiver receiver, boolean set, boolean thumb) {
        if(headerCell!=null){
            headerCell.updateQrBitmap(receiver.getBitmap());
        }
    }

    /**
     * Gives the photo viewer the on-screen place of the avatar. It matches only when the requested
     * location equals the user's current big photo by local_id, volume_id and dc_id; any other
     * location, or a null one, gets null.
     */
    private PhotoViewer.PhotoViewerProvider photoViewerProvider = new PhotoViewer.PhotoViewerListener() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) return null;
            TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
            if (user != null && user.photo != null && user.photo.photo_big != null) {
                TLRPC.FileLocation photoBig = user.photo.photo_big;
                if (photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                    // Passes the avatar's window coordinates, plus its image receiver, its current
                    // bitmap as the thumbnail, its corner radius and its horizontal scale.
                    int[] coords = new int[2];
                    avatarView.getLocationInWindow(coords);
                    PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                    object.viewX = coords[0];
                    object.viewY = coords[1];
                    object.parentView = avatarView;
                    object.imageReceiver = avatarView.getImageReceiver();
                    object.dialogId = getUserConfig().getClientUserId();
                    object.thumb = object.imageReceiver.getBitmap();
                    object.index = -1;
                    object.radius = avatarView.getImageReceiver().getRoundRadius();
                    object.scale = avatarView.getScaleX();
                    return object;
                }
            }
            return null;
        }
    };

    /**
     * Turns the row positions set by rebuildRows into cells. View types: 0 header, 1 label-value
     * row, 2 spacer, 4 account, 5 account management, 6 logout button, 7 status or bio, 8 QR code.
     */
    private class ProfileAdapter extends RecyclerListView.SelectionAdapter {

        public ProfileAdapter(Context context) {
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Rows not listed here, such as the header, status, bio and QR rows, ignore list taps;
            // status and bio use their own click actions. The phone row is tappable only when
            // phone binding is enabled.
            int position = holder.getAdapterPosition();
            return position == nameRow
                    || position== usernameRow
                    || (position == phoneRow&&MessagesController.phoneBindEnabled)
                    || position == genderRow
                    || position == birthdayRow
                    || position == areaRow
                    || position == logoutRow
                    || accountRows.indexOfKey(position) >= 0;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int i) {
            // The checks run in order, and any position that matches none of them falls back to
            // type 1.
            if (i == headerRow) return 0;
            else if (statusRow== i||i==aboutRow){
                return 7;
            } else if (i == qrCodeRow) {
                return 8;
            } else if (i ==nameRow
                    ||i == usernameRow
                    ||i == phoneRow
                    ||i == genderRow
                    ||i == birthdayRow
                    ||i == areaRow) {
                return 1;
            } else if (sectionRowIndexes.contains(i)) {
                return 2;
            } else if (accountRows.indexOfKey(i) >= 0) {
                return 4;
            } else if (i==addAccountRow) {
                return 5;
            } else if (i==logoutRow) {
                return 6;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = null;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            switch (type) {
                case 0:
                    // The single header layout built in setupHeader is returned as the view, so
                    // only one header holder can exist.
                    view = headerLayout;
                    view.setLayoutParams(params);
                    break;
                case 1: {
                    view = new LabelValueArrowCell(getParentActivity());
                    params.height = org.welnovel.messenger.AndroidUtilities.dp(56);
                    view.setLayoutParams(params);
                }
                break;
                case 2:
                    view = new EmptyCell(getParentActivity());
                    break;
                case 4:
                    view = new AccountCell(getParentActivity());
                    params.height = org.welnovel.messenger.AndroidUtilities.dp(64);
                    view.setLayoutParams(params);
                    break;
                case 5: {
                    LabelValueArrowCell addCell = new LabelValueArrowCell(getParentActivity());
                    view = addCell;
                    // The add-account action is wired only while fewer than 5 accounts are listed;
                    // otherwise the cell gets no value click action.
                    if (accountRows.size() < 5) {
                        addCell.setOnValueClickAction(ProfileAdapter.this::onAddAccountClick);
                    }
                    view.setBackground(org.welnovel.ui.ActionBar.Theme.getTintedDrawable(Theme.getColor("windowBackgroundWhite"), org.welnovel.messenger.web.R.drawable.corner_top_left_right_10));
                    params.height = org.welnovel.messenger.AndroidUtilities.dp(44);
                    // Adds 10 dp of space above the account group.
                    params.topMargin = org.welnovel.messenger.AndroidUtilities.dp(10) + params.topMargin;
                    view.setLayoutParams(params);
                    break;
                }
                case 6: {
                    TextView button = new TextView(getParentActivity());
                    view = button;
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    button.setTextColor(0xFFFF3E3E);
                    button.setGravity(Gravity.CENTER);
                    button.setText(LocaleController.getString("LogOut", org.welnovel.messenger.web.R.string.LogOut));
                    params.height = AndroidUtilities.dp(44);
                    params.setMargins(org.welnovel.messenger.AndroidUtilities.dp(67.5f), org.welnovel.messenger.AndroidUtilities.dp(20), org.welnovel.messenger.AndroidUtilities.dp(67.5f), org.welnovel.messenger.AndroidUtilities.dp(20));
                    view.setBackground(Theme.createRoundRectDrawable(org.welnovel.messenger.AndroidUtilities.dp(22f),0,0,Theme.getColor("windowBackgroundWhite")));
                    view.setLayoutParams(params);
                    break;
                }
                case 7:{
                    view = new ProfileStatusCell(getParentActivity());
                    params.setMargins(0,0,0, AndroidUtilities.dp(10));
                    view.setLayoutParams(params);
                    break;
                }
                case 8: {
                    // Kept in headerCell so that onAvatarLoaded can push new avatar bitmaps to it.
                    headerCell = new QrCodeCell(getParentActivity());
                    headerCell.setListener(new QrCodeCell.QrCodeListener() {
                        @Override
                        public void onQrCodeClick() {
                            // Only one QR dialog exists at a time. The dismiss callback clears
                            // photoMenuDialog, so the next tap builds a fresh dialog.
                            if (photoMenuDialog == null) {
                                photoMenuDialog =
                                        new QrCodeDialog.Companion.Builder().setFragment(ProfileEditFragment.this).setType(2).setStyleIndex(0).setShowThreeButtons(true).build();
                                photoMenuDialog.setOnDismissCallback(() -> onDialogDismissed());
                                photoMenuDialog.show();
                            }
                        }

                        private void onDialogDismissed() {
                            photoMenuDialog = null;
                        }

                        @Override
                        public void onShowLoading() {
                           // loadingDialog is created at the end of createView, before any QR
                           // callback can run.
                           showDialog(loadingDialog);
                        }

                        @Nullable
                        @Override
                        public Bitmap getAvatarBitmap() {
                            // Returns null until the avatar view and its receiver exist, or while
                            // no bitmap is loaded.
                            return avatarView !=null&&avatarView.getImageReceiver()!=null? avatarView.getImageReceiver().getBitmap():null;
                        }

                        @Override
                        public void onHideLoading() {
                            if(loadingDialog !=null&&loadingDialog.isShowing()){
                                loadingDialog.play();
                            }
                        }
                    });

                    view = headerCell;
                    params.setMargins(0, 0, 0, org.welnovel.messenger.AndroidUtilities.dp(10));
                    view.setLayoutParams(params);
                    break;
                }
            }

            return new RecyclerListView.ListHolder(view);
        }

        /**
         * Opens the status editor. It returns null as the Kotlin Unit value that the cell's click
         * action type expects.
         */
        private Unit onStatusClick() {
            BaseFragment fragment = new EditStatusFragment();
            presentFragment(fragment);
            return null;
        }

        private Unit onAboutClick() {
            openAboutEditor();
            return null;
        }

        /**
         * Opens login for a new account in a free account slot, with isMultipleAccounts set to
         * true in the arguments. A negative index means no slot is free, and nothing opens.
         */
        private Unit onAddAccountClick() {
            int viewId = UserConfig.getFreeAccountIndex();
            if (viewId >= 0) {
                BaseFragment fragment = new LoginActivity(viewId, true);
                Bundle args = new Bundle();
                args.putBoolean("isMultipleAccounts", true);
                fragment.setArguments(args);
                presentFragment(fragment);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds by view type. Types 0 and 6 need no data because their views are fully set up
            // when they are created.
            switch (holder.getItemViewType()) {
                case 1: {
                    LabelValueArrowCell cell = (LabelValueArrowCell) holder.itemView;
                    // The cached full info and current user are read on each bind, so rows reflect
                    // updates that arrive through notifications.
                    ApiTypes.UserFullInfo userInfo = getMessagesController().getSelfUserFullInfo();
                    TLRPC.User user = getUserConfig().getCurrentUser();
                    if(position == nameRow){
                        // Name is the first row of the card and gets rounded top corners; the area
                        // row gets the rounded bottom ones.
                        cell.setLabel(LocaleController.getString("Name", org.welnovel.messenger.web.R.string.Name)).setValue(UserObjectUtils.getFullName(user)).setBackground(org.welnovel.ui.ActionBar.Theme.getTintedDrawable(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"), org.welnovel.messenger.web.R.drawable.corner_top_left_right_10));
                    } else if(position == usernameRow){
                        SpannableString usernameStr = new SpannableString(LocaleController.getString("Username", org.welnovel.messenger.web.R.string.Username));
                        String usernameVal;
                        // A set username is shown with a leading @, e.g. alice becomes @alice;
                        // otherwise a prompt text is shown.
                        if (user!=null&&user.username!=null&&user.username.length()!=0) {
                            usernameVal = "@" + user.username;
                        } else {
                            // The label turns red when there is no username.
                            usernameStr.setSpan(new ForegroundColorSpan(0xFFFF3E3E), 0, usernameStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            usernameVal = LocaleController.getString("Exclusivecustomization", org.welnovel.messenger.web.R.string.Exclusivecustomization);
                        }
                        cell.setLabel(usernameStr).setValue(usernameVal).setBackgroundColor(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"));
                    } else if(position == phoneRow){
                        SpannableString mobileNumStr = new SpannableString(LocaleController.getString("MyPhoneNum", org.welnovel.messenger.web.R.string.MyPhoneNum));
                        String mobileNumVal;
                        // A valid phone is formatted with a leading +. Otherwise a bind prompt is
                        // shown and the label gets the same color span as a missing username.
                        if (UserObjectUtils.hasValidPhone(user)) {
                            mobileNumVal = PhoneFormat.getInstance().format("+" + user.phone);
                        }else{
                            mobileNumVal = LocaleController.getString("BindPhoneNumber", org.welnovel.messenger.web.R.string.BindPhoneNumber);
                            mobileNumStr.setSpan(new ForegroundColorSpan(0xFFFF3E3E), 0, mobileNumStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        cell.setLabel(mobileNumStr).setValue(mobileNumVal).setBackgroundColor(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"));
                    } else if(position == genderRow){
                        // Resolves the shown gender: the cached value is used unless a different
                        // local pick exists, and the result is written back to genderValue.
                        // Example: cached 1 with a pick of 0 shows code 0, while cached 1 with no
                        // pick sets genderValue to 1. With no cached info and no pick the value
                        // stays -1 and the third label is shown.
                        int genderVal = -1;
                        if (userInfo!=null&&userInfo.userDetailInfo!=null) {
                            genderVal = userInfo.userDetailInfo.getGender();
                        }
                        if(genderValue !=-1&&genderVal!= genderValue){
                            genderVal = genderValue;
                        }
                        genderValue = genderVal;
                        String genderValStr = LocaleController.getString("ProfileOther", org.welnovel.messenger.web.R.string.ProfileOther);
                        if(genderVal !=-1){
                            if(genderVal ==0){
                                genderValStr = LocaleController.getString("ProfileMan", org.welnovel.messenger.web.R.string.ProfileMan);
                            }else if(genderVal ==1){
                                genderValStr = LocaleController.getString("ProfileWomen", org.welnovel.messenger.web.R.string.ProfileWomen);
                            }else{
                                genderValStr = LocaleController.getString("ProfileOther", org.welnovel.messenger.web.R.string.ProfileOther);
                            }
                        }
                        cell.setLabel(LocaleController.getString("ProfileSex", org.welnovel.messenger.web.R.string.ProfileSex)).setValue(genderValStr).setBackgroundColor(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"));
                    } else if(position == birthdayRow){
                        // A pick from the date picker replaces the displayed text; otherwise a
                        // non-zero cached birthday is formatted into birthDateText. With neither,
                        // birthDateText keeps its old value, which may be null.
                        if(TextUtils.isEmpty(birthDate)){
                            if(userInfo != null && userInfo.userDetailInfo != null && userInfo.userDetailInfo.getBirthDate() != 0 ){
                                long birthDate = userInfo.userDetailInfo.getBirthDate();
                                if(birthDate!=0){
                                    birthDateText = DatePickerUtils.formatBirthDate(birthDate);
                                }
                            }
                        } else{
                            birthDateText = birthDate;
                        }
                        cell.setLabel(LocaleController.getString("ProfileBrith", org.welnovel.messenger.web.R.string.ProfileBrith)).setValue(birthDateText).setBackgroundColor(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"));
                    } else if(position == areaRow){
                        // Fills countryCode from the cached detail info only when no country was
                        // picked, so a pick survives rebinding.
                        if(TextUtils.isEmpty(countryCode)&&userInfo!=null&&userInfo.userDetailInfo!=null){
                            countryCode = userInfo.userDetailInfo.getCountryShort2();

                            try {
                                AndroidUtilities.getCountryByShortName(countryCode).getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // The value is the flag emoji, a space and the country name; the space is
                        // left out when no emoji is returned. Any exception is printed and leaves
                        // the text built so far.
                        if(!TextUtils.isEmpty(countryCode)){
                            try {
                                CharSequence flagEmojiCharSeq = Emoji.replaceEmoji(AndroidUtilities.getCountryEmoji(countryCode), cell.getValueView().getPaint().getFontMetricsInt(), org.welnovel.messenger.AndroidUtilities.dp(20), false);
                                builder.append(flagEmojiCharSeq==null?"":flagEmojiCharSeq);
                                Country country = AndroidUtilities.getCountryByShortName(countryCode);
                                if(country!=null){
                                    builder.append((flagEmojiCharSeq!=null?" ":"")+ country.getName());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else{
                            // With no country set, the phone-derived default is shown the same
                            // way. When that is also empty, the value stays blank.
                            if(!TextUtils.isEmpty(defaultCountryCode)){
                                try {
                                    CharSequence flagEmojiCharSeq = Emoji.replaceEmoji(AndroidUtilities.getCountryEmoji(defaultCountryCode), cell.getValueView().getPaint().getFontMetricsInt(), org.welnovel.messenger.AndroidUtilities.dp(20), false);
                                    builder.append(flagEmojiCharSeq==null?"":flagEmojiCharSeq);
                                    builder.append((flagEmojiCharSeq!=null?" ":"")+AndroidUtilities.getCountryByShortName(defaultCountryCode).getName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        cell.setLabel(LocaleController.getString("ProfileArea", org.welnovel.messenger.web.R.string.ProfileArea)).setValue(builder).setBackground(org.welnovel.ui.ActionBar.Theme.getTintedDrawable(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"), org.welnovel.messenger.web.R.drawable.corner_bottom_left_right_10));
                    }
                    break;
                }
                case 2: {
                    EmptyCell cell = (EmptyCell) holder.itemView;
                    cell.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    cell.setHeight(org.welnovel.messenger.AndroidUtilities.dp(10));
                    break;
                }
                case 4: {
                    AccountCell cell = (AccountCell) holder.itemView;
                    Integer id = accountRows.get(position);
                    // SparseArray keys are sorted, so index size-1 is the highest position, and
                    // that account row closes the card with rounded bottom corners. Example:
                    // accounts at rows 11 and 12 have indexes 0 and 1, so row 12 is rounded.
                    if (accountRows.indexOfKey(position) == accountRows.size()-1){
                        cell.setBackground(org.welnovel.ui.ActionBar.Theme.getTintedDrawable(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"), org.welnovel.messenger.web.R.drawable.corner_bottom_left_right_10));
                    } else{
                        cell.setBackgroundColor(org.welnovel.ui.ActionBar.Theme.getColor("windowBackgroundWhite"));
                    }
                    if(id !=null) {
                        cell.setAccount(id);
                    }
                    break;
                }
                case 5: {
                    LabelValueArrowCell cell = (LabelValueArrowCell) holder.itemView;
                    SpannableStringBuilder accountCount = new SpannableStringBuilder("");
                    // The add label appears only below the same 5-account limit that gates the
                    // click action when the cell is created.
                    if (accountRows.size() < 5) {
                        accountCount.append(LocaleController.getString("addAccount", org.welnovel.messenger.web.R.string.addAccount));
                        accountCount.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0, accountCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    cell.setLabel(LocaleController.getString("AccountManage", org.welnovel.messenger.web.R.string.AccountManage)).setValue(accountCount).setArrowShown(false);
                    break;
                }
                case 7:{
                    ProfileStatusCell statusCell = (ProfileStatusCell) holder.itemView;
                    if(position== statusRow){
                        ApiTypes.EmojiStatusItem statusItem = getUserConfig().getEmojiStatus();
                        String title = LocaleController.getString("Status", R.string.Status);
                        // The action reads Add when no emoji status is set and Edit otherwise; the
                        // bio row below follows the same rule for an empty bio.
                        String actionStr = statusItem == null? LocaleController.getString("Add", R.string.Add) : LocaleController.getString("Edit", R.string.Edit);
                        statusCell.setTexts(title,actionStr).setStatus(statusItem).setOnClickAction(ProfileAdapter.this::onStatusClick);
                    }else if(position==aboutRow){
                        ApiTypes.UserFullInfo userFullInfo = getMessagesController().getSelfUserFullInfo();
                        String sign = "";
                        if(userFullInfo!=null&&userFullInfo.user_full!=null&& userFullInfo.user_full.about !=null&&!TextUtils.isEmpty(userFullInfo.user_full.about)){
                            sign = userFullInfo.user_full.about;
                        }
                        String title = LocaleController.getString("UserBio", R.string.UserBio);
                        String actionStr = TextUtils.isEmpty(sign)? LocaleController.getString("Add", R.string.Add) : LocaleController.getString("Edit", R.string.Edit);
                        statusCell.setTexts(title,actionStr).setSign(sign).setOnClickAction(ProfileAdapter.this::onAboutClick);
                    }
                    break;
                }
                case 8:{
                    QrCodeCell qrCell = (QrCodeCell) holder.itemView;
                    // avatarView exists here because setupHeader runs in createView before the
                    // adapter is set.
                    qrCell.setQrBitmap(avatarView.getImageReceiver().getBitmap());
                    break;
                }
            }
        }
    }

    /**
     * Returns false, without registering any observers, when there is no current user. Otherwise
     * it seeds countryCode, birthDateText and genderValue from the cached detail info and
     * registers the observers that onFragmentDestroy removes, so both lists must stay identical.
     */
    @Override
    public boolean onFragmentCreate() {
        if (getUserConfig().getCurrentUser() == null) {
            FileLog.d("Unable to get current user information");
            return false;
        }
        ApiTypes.UserFullInfo userFullInfo = getMessagesController().getSelfUserFullInfo();
        if(userFullInfo!=null){
            if(userFullInfo.userDetailInfo!=null){
                countryCode = userFullInfo.userDetailInfo.getCountryShort2();

                long birthDate = userFullInfo.userDetailInfo.getBirthDate();
                // A birthday of zero means none is set, and birthDateText then stays unset.
                if(birthDate!=0){
                    birthDateText = DatePickerUtils.formatBirthDate(birthDate);
                }
                if(userFullInfo.userDetailInfo !=null){
                    genderValue = userFullInfo.userDetailInfo.getGender();
                }
            }
        }
        getNotificationCenter().addObserver(this, NotificationCenter.userAvatarChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.aboutChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.usernameChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.phoneChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.reloadSelfUserInfo);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the same seven observers added in onFragmentCreate, releases the avatar picker
        // and closes any dialog that is still showing.
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.userAvatarChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.aboutChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.usernameChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.phoneChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.reloadSelfUserInfo);

        avatarHelper.onDestroy();
        if (visibleDialog != null&&visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
    }

    @RequiresApi(api = 21)
    @Override
    public View createView(Context context) {
        // Builds the screen in order: the action bar with back and done, the header, the list and
        // adapter, the avatar picker wiring, the default country, a full-user reload and the first
        // row layout.
        actionBar.setTitle(LocaleController.getString("ProfileEdit", R.string.ProfileEdit));
        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button id; DEFAULT_FLAG is the done item added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == DEFAULT_FLAG) {
                    saveProfile();
                }
            }
        });

        actionBar.createMenu().addItemWithWidth(DEFAULT_FLAG, org.welnovel.messenger.web.R.drawable.ic_done, org.welnovel.messenger.AndroidUtilities.dp(56));

        FrameLayout messageView = new FrameLayout(context);

        this.fragmentView = messageView;
        messageView.setBackgroundColor(Theme.getColor("fragmentBackground"));
        // setupHeader must run before updateAvatar, which needs avatarView, and before the
        // adapter, which reuses headerLayout.
        setupHeader(context);
        updateAvatar();

        recyclerView = new RecyclerListView(getParentActivity(), null, null);
        recyclerView.setPadding(AndroidUtilities.dp(16f),0,AndroidUtilities.dp(16f),0);
        messageView.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.START, 0, 0, 0, 0));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"));

        adapter = new ProfileAdapter(getParentActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener((view, i) -> onItemClick(view, i));

        try {
            avatarHelper.parentFragment = this;
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Images picked or captured through the avatar picker come back through this delegate and
        // are uploaded at once.
        avatarHelper.delegate = (file, small, big) -> uploadAvatar(file, small, big);

        TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        // defaultCountryCode comes from the bound phone: the first element returned by splitPhone
        // is looked up as a country calling code.
        if(UserObjectUtils.hasValidPhone(user)){
            String[] mobileNumArr = AndroidUtilities.splitPhone(user.phone);
            if(mobileNumArr != null && mobileNumArr.length > 0){
                Country country = AndroidUtilities.getCountryByCode(mobileNumArr[0]);
                defaultCountryCode = country.shortname;
            }
        }
        // Requests fresh full info for the current user. userInfoDidLoad is the notification this
        // fragment observes for loaded info.
        getMessagesController().loadFullUser(getUserConfig().getCurrentUser(), 0, true, null,true);
        // Rows are assigned only now, so the adapter set above starts with rowCount 0.
        rebuildRows();
        // Created here for the QR cell's loading callbacks.
        loadingDialog = new LottieLoadingDialog(context);
        this.fragmentView = messageView;
        return messageView;
    }

    /**
     * Builds the same update fields as saveProfile, but takes the birthday only from birthDateText
     * and leaves out contact_source. Example: birthDateText 1990-03-07, gender 1 and no country
     * with default DE give birth_date parsed from that text, gender 1 and country_short2 DE.
     */
    private HashMap<String,Object> buildUpdateParams(){
        HashMap<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(birthDateText)){
            params.put("birth_date",DatePickerUtils.parseBirthDate(birthDateText));
        }
        if(genderValue != -1){
            params.put("gender",genderValue);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_short2",countryCode);
        } else{
            params.put("country_short2",defaultCountryCode);
        }
        return params;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results go to the avatar picker, which reports the chosen image
        // through its delegate to uploadAvatar.
        avatarHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (recyclerView != null) {
            // Refreshes the whole list 200 ms after a configuration change. Nothing is posted
            // before the list exists.
            recyclerView.postDelayed(this::notifyDataSetChangedSafe, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar, shows the guide highlights after 500 ms and rebinds all rows, so
        // edits made in screens opened from here appear on return.
        updateAvatar();
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showGuideTips();
            }
        }, 500);
        notifyDataSetChangedSafe();
    }

    /**
     * Sends the picked file as a profile photo upload. PhotoUploadCallback keeps this fragment,
     * which PhotoUploadDone reads to post notifications and save the config.
     */
    private void uploadAvatar(TLRPC.FileRef avatar, TLRPC.PhotoSize small, TLRPC.PhotoSize big) {
        TLRPC.UploadProfilePhotoRequest req = new TLRPC.UploadProfilePhotoRequest();
        req.file = avatar;
        getConnectionsManager().sendSimpleRequest(req, new PhotoUploadCallback(this,req));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The first argument is a bit mask, and a mask with the 1 or 2 bit set reloads the avatar.
        // Example: the success path posts 1, and 1 & 1 is non-zero, so the avatar reloads.
        if (id == NotificationCenter.updateInterfaces) {
            final int mask = (Integer) args[0];
            if ((mask & 2) != 0 || (mask & 1) != 0) {
                updateAvatar();
            }
        } else if (id == NotificationCenter.userAvatarChanged) {
            updateAvatar();
        }else if(id == NotificationCenter.aboutChanged){
            notifyItemChangedSafe(aboutRow);
        }else if(id == NotificationCenter.usernameChanged){
            notifyItemChangedSafe(usernameRow);
        }else if(id == NotificationCenter.phoneChanged){
            notifyItemChangedSafe(phoneRow);
        } else if(id == NotificationCenter.userInfoDidLoad){
            // Refreshes countryCode, birthDateText and genderValue from the loaded detail info,
            // replacing local picks of country and gender. Only the status row is redrawn here;
            // other rows pick up the values on their next bind.
            ApiTypes.UserFullInfo userInfo = getMessagesController().getSelfUserFullInfo();
            if(userInfo!=null && userInfo.userDetailInfo!=null){
                countryCode = userInfo.userDetailInfo.getCountryShort2();
                long birthDate = userInfo.userDetailInfo.getBirthDate();
                if(birthDate!=0){
                    birthDateText = DatePickerUtils.formatBirthDate(birthDate);
                }
                if(userInfo.userDetailInfo !=null){
                    genderValue = userInfo.userDetailInfo.getGender();
                }
            }
            notifyItemChangedSafe(statusRow);
        } else if(id == NotificationCenter.reloadSelfUserInfo){
            // Starts a new load of the current user's full info.
            getMessagesController().loadFullUser(getUserConfig().getCurrentUser(), 0, true, null,true);
        }
    }

    private void refreshList() {
        notifyDataSetChangedSafe();
    }

    /**
     * Skips the notify while the RecyclerView is computing a layout, because RecyclerView rejects
     * adapter changes then with an IllegalStateException. recyclerView must already exist, so this
     * can only be called after createView.
     */
    private void notifyDataSetChangedSafe() {
        if (!recyclerView.isComputingLayout() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the same layout guard to a single row. It is package-private for
     * CountrySelectListener.
     */
    final void notifyItemChangedSafe(int pos) {
        if (!recyclerView.isComputingLayout() && adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    private void showGenderPicker(List<String> genderList) {
        ListPickerDialog.Builder builder = new ListPickerDialog.Builder(getParentActivity());
        // With no gender yet, the first item is preselected. The chosen list position becomes the
        // gender code, and the gender row is rebound.
        int selected = genderValue == -1? 0:genderValue;
        builder.setItems(genderList).setSelected(selected).setTitle(LocaleController.getString("Done",R.string.Done)).setListener(new ListPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(String value, int position) {
                genderValue = position;
                notifyItemChangedSafe(genderRow);
            }

            @Override
            public void onCancel() {
            }
        }).create().show();
    }

    /**
     * Takes a [year, month, day] list and passes the month minus one to setMonth. Picking a date
     * stores it in birthDate and refreshes the birthday row. Any exception while building the
     * dialog is printed, and nothing is shown.
     */
    private void showBirthdayPicker(List<Integer> date) {
        try {
            DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(getParentActivity());
            builder.setListener(new DatePickerDialog2.OnDateSetListener() {
                        @Override
                        public void onDateSet(long date) {

                        }

                        @Override
                        public void onDateSetArray(int[] lastDate) {
                            try {
                                // Month and day get a leading zero below 10. Example: {1990, 3, 7}
                                // becomes 1990-03-07, and {2001, 11, 25} becomes 2001-11-25.
                                birthDate = lastDate[0] + "-" + (lastDate[1] > 9 ? lastDate[1] : ("0" + lastDate[1])) + "-" + (lastDate[2] > 9 ? lastDate[2] : ("0" + lastDate[2]));
                                notifyItemChangedSafe(birthdayRow);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).setYear(date.get(0)).setMonth(date.get(1)-1).setDay(date.get(2));

            final DatePickerDialog dialog = builder.create();
            // The dialog itself is the listener of the positive button; Cancel uses the no-op
            // listener.
            dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, LocaleController.getString("Set",R.string.Set), dialog);
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, LocaleController.getString("Cancel",R.string.Cancel), ProfileEditFragment::onCancelNoop);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the remaining character count in the cell's detail text and updates it after each
     * edit. Example: maxLength 70 with 12 characters typed shows 58. The number turns negative if
     * the text ever exceeds the limit.
     */
    private void bindMaxLengthWatcher(final InputCell cell, final int maxLength){
        cell.setDetailText(""+(maxLength - cell.getInputEdit().length()));
        cell.getInputEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                cell.setDetailText(""+(maxLength - cell.getInputEdit().length()));
            }
        });
    }

    /**
     * Shows two highlight steps over the list. Clicking the first opens the status editor,
     * clicking the second opens the bio editor, and either click ends the guide. Nothing happens
     * when there is no activity.
     */
    private void showGuideTips() {
        if(getParentActivity() == null) return;
        ArrayList<DisplayHighLight> guidSteps = new ArrayList<>(2);
        int top = 0;
        int[] viewLocation = new int[2];
        // Without a header, the location stays 0,0 and top stays 0, so the first rectangle starts
        // at the screen's top edge.
        if(headerLayout!=null){
            headerLayout.getLocationOnScreen(viewLocation);
            top = AndroidUtilities.dp(170);
        }

        // Both rectangles span the screen width less the left offset on each side. Example: with
        // the header at x 0 and a density of 3, the inset is 30 px, so on a 1080 px wide screen
        // the width is 1080 - 60 = 1020.
        int width = AndroidUtilities.getScreenSize().x - (viewLocation[0]+AndroidUtilities.dp(10)) * 2;
        int height = AndroidUtilities.dp(56);
        HighlightParams namGuideRec = new HighlightParams(viewLocation[0]+AndroidUtilities.dp(10),top+viewLocation[1],width,height);

        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new EditStatusFragment());
                dismissGuide();
            }
        };
        guidSteps.add(new DisplayHighLight(null, nextListener, 1,namGuideRec));

        // the bio row sits lower when a status is set
        int aboutGuidTop = namGuideRec.getBottom()+AndroidUtilities.dp(95)+(getUserConfig().getEmojiStatus()!=null?AndroidUtilities.dp(15):0);
        HighlightParams aboutGuideRec = new HighlightParams(viewLocation[0]+AndroidUtilities.dp(10),aboutGuidTop,width,AndroidUtilities.dp(56));
        View.OnClickListener nextListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutEditor();
                dismissGuide();
            }
        };
        guidSteps.add(new DisplayHighLight(null, nextListener1, 1,aboutGuideRec));

        // The completion callback also ends the guide through dismissGuide.
        UserGuidance.showDisplayHighLights(currentAccount, getParentActivity(), guidSteps, new NotificationCallback(){
            @Override
            public void onResult(Object... args) {
                dismissGuide();
            }
        }, 10,1);
    }

    /**
     * Resets every row to -1, clears both collections, then assigns positions in display order.
     * Example with a phone row and two accounts: header 0, status 1, bio 2, QR 3, name 4, username
     * 5, phone 6, gender 7, birthday 8, area 9, account management 10, accounts 11 and 12, logout
     * 13, giving rowCount 14.
     */
    private void rebuildRows(){
        int rowIndex = 0;
        headerRow = -1;
        statusRow = -1;
        aboutRow = -1;
        qrCodeRow = -1;
        nameRow = -1;
        usernameRow = -1;
        phoneRow = -1;
        genderRow = -1;
        birthdayRow = -1;
        areaRow = -1;
        addAccountRow = -1;
        accountRows.clear();
        logoutRow = -1;
        sectionRowIndexes.clear();
        {
            headerRow = rowIndex++;
            statusRow = rowIndex++;
            aboutRow = rowIndex++;
            qrCodeRow = rowIndex++;
            nameRow = rowIndex++;


            usernameRow = rowIndex++;
            // The phone row appears when a phone is bound or binding is enabled. Otherwise
            // phoneRow stays -1 and each later row moves up by one.
            if(getUserConfig().isPhoneBound() || MessagesController.phoneBindEnabled){
                phoneRow = rowIndex++;
            }

            genderRow = rowIndex++;
            birthdayRow = rowIndex++;
            areaRow = rowIndex++;
            // accountRows was cleared above, so this check sees size 0 and the account management
            // row is added.
            if (accountRows.size() < 5) {
                addAccountRow = rowIndex++;
            }
            // Each active account takes the next position; onItemClick and the adapter look
            // accounts up by that position.
            for (final Integer accountNum : UserConfig.getActiveAccounts()) {
                accountRows.append(rowIndex++, accountNum);
            }
            logoutRow = rowIndex++;
        }
        rowCount = rowIndex;
        notifyDataSetChangedSafe();
    }

    /**
     * Loads the avatar from the user's small photo, with a placeholder drawn from the user's info.
     * It does nothing when the user is not cached, and it leaves the view alone until createView
     * has built it.
     */
    private void updateAvatar() {
        TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        if (user == null) {
            return;
        }
        TLRPC.FileLocation photoBig = null;
        TLRPC.FileLocation photoSmall = null;
        if (user.photo != null) {
            photoSmall = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }
        avatarLoader.setInfo(user);
        if (avatarView != null) {
            avatarView.setImageWithThumb(photoSmall, "50_50", avatarLoader);
            // The avatar is hidden while the photo viewer is showing this user's big photo.
            avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
        }
    }

}
