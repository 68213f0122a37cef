/*
 * Builds and sends one "moment": free text plus at most one kind of attachment, which is up to
 * nine images, a single video, a voice recording, a parsed link card or a game card, together with
 * a privacy choice and an optional location. Pickers, the camera alert and NotificationCenter
 * events set a handful of mode flags. computeSendType turns those flags into sendType, and that
 * value drives the send button, the draft written on back and the branch taken in submitMoment.
 * Drafts are stored as Gson JSON of MomentDraft. createView reads a draft back unless the screen
 * was opened as a share. Each upload callback reports through notifyUploadResult, which posts
 * momentAdded after a 200 ms timer.
 */
package org.welnovel.ui.moment.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.gen.mh.webapp_extensions.fragments.JsonParser2;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageLoader;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.qrcode.util.BitmapUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.ShareGameData;
import org.welnovel.ui.MessageTextHelper;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.ChatAttachView.CameraAlert;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.KeyboardAwareLayout;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.floating.FloatWindowUtils;
import org.welnovel.ui.moment.AudioPlaybackListener;
import org.welnovel.ui.moment.componets.CommentBarView;
import org.welnovel.ui.moment.componets.WrapLayout;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.EmojiParser;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.video.VideoPlayerManager;
import org.welnovel.ui.moment.model.MomentBuilderState;
import org.welnovel.ui.wallet.model.OrderInfo;
import org.welnovel.ui.moment.util.RxSchedulers;
import org.welnovel.ui.userguidance.UserGuidance;

import srv.operating.UrlParseResult;
import srv.schema.GameParam;
import srv.schema.LocationParam;
import srv.schema.MomentResponse;

import top.zibin.luban.Luban;

public class MomentsSendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Log tag, used in onFragmentDestroy.
     */
    private static final String TAG = "MomentsSendActivity";
    /**
     * Argument key read in onFragmentCreate. When it is true, sending also posts
     * miniProgramUploadStatus and closing posts miniProgramMomentClosed. A shared send then waits
     * 500 ms before finishing, and the floating window is not restored on destroy.
     */
    public static final String IS_FROM_MINI_PROGRAM = "isFromMiniProgram";
    /**
     * Vibration length in milliseconds when send is tapped with nothing to send.
     */
    private static final int VIBRATE_MS = 200;
    /**
     * Portrait cap for the editor height; onConfigurationChanged switches between this and 110 dp
     * in landscape.
     */
    private static final int MAX_HEIGHT_DP = 250;
    /**
     * Request code for the system image/video chooser started when the album picker is cancelled.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Send-type codes stored in sendType, written to drafts and passed as the moment type. A value
     * of -1 means there is nothing to send. computeSendType tests images, audio, video, URL, game
     * and text in that order.
     */
    public static final int TYPE_IMAGES = 4;
    public static final int TYPE_TEXT   = 0;
    public static final int TYPE_AUDIO  = 5;
    public static final int TYPE_VIDEO  = 3;
    public static final int TYPE_URL    = 6;
    public static final int TYPE_GAME   = 7;
    /**
     * Cap on attached images; at this count updateAddButton takes the add tile out of
     * photoContainer.
     */
    public static final int MAX_PHOTOS = 9;

    /**
     * The "add" tile tagged "addView". While fewer than MAX_PHOTOS images are shown, it sits as
     * the last child of photoContainer.
     */
    private FrameLayout                         addPhotoContainer;
    private View                                sendTypeView;
    private FrameLayout                         audioContainer;
    /**
     * Read from the "from" argument at send time. A value of 1 finishes without animation and
     * posts momentSendFinished; 0 finishes normally.
     */
    private int                                 fromType;
    private AnimationDrawable                   recordAnimation;
    /**
     * Voice card progress view; audioProgressChanged and audioPlayFinished events move it.
     */
    private AudioPlaybackListener               audioView;
    /**
     * Non-null exactly while the loading dialog is showing, so showLoading never stacks a second
     * one.
     */
    private AlertDialog2                        loadingDialog;
    private FrameLayout                         urlContainer;
    EditTextBoldCursor                          contentEditText;
    WrapLayout                                  photoContainer;
    private boolean                             isDraftLoaded;
    private boolean                             hasTextOnly;
    /**
     * isAudio, isPhoto, isUrl, isVideo and isGame record which attachment is on screen.
     * computeSendType reads them in a fixed order, so if two were set the earlier type in that
     * order would be sent.
     */
    private boolean                             isAudio;
    /**
     * Text from the "text" argument; on a share it fills the editor and takes precedence over a
     * URL or game.
     */
    private String                              sharedText;
    /**
     * User ids last picked in ShareVisibilityFragment. They are handed back to it as "list" and
     * saved with non-public drafts.
     */
    private ArrayList<Integer>                  selectedUserIds;
    private boolean                             isPhoto;
    private boolean                             isUrl;
    boolean                                     isVideo;
    private boolean                             isGame;
    /**
     * User list sent when privacyState is 3; notAllowList is the one sent for 4.
     */
    private String                              allowList;
    /**
     * Package name of the sharing app, relaunched by launchReferrerApp after a shared send.
     */
    private String                              referrerHost;
    private String                              notAllowList;
    /**
     * Null means no location; when set it is attached to every send type and stored in drafts.
     */
    private MomentLocationActivity.LocationInfo locationInfo;
    /**
     * Path of the single attached video; empty or null means no video, and submitMoment then sends
     * nothing for TYPE_VIDEO.
     */
    String                                      mediaPath;
    /**
     * Set when a picked video has no cover path. loadVideoThumbnail then reads the duration from
     * the file metadata and clears the flag.
     */
    private boolean                             needDuration;
    /**
     * Told only when notifyUploadResult posts status 1.
     */
    private UploadFinishedListener              uploadListener;
    private ShareGameData           gameData;
    private BackupImageView                     urlImageView;
    /**
     * Built on a worker thread by loadVideoThumbnail and applied to the card on the UI thread.
     */
    private Bitmap                              videoThumbnail;
    private Context                             context;
    private String                              audioPath;
    private TextView                            urlContentView;
    /**
     * Waveform computed from the recorded samples; submitMoment sends it Base64-encoded and drafts
     * keep the raw bytes.
     */
    private byte[]                              waveform;
    private LottieAnimationView                 urlLoadingView;
    /**
     * Media length in whole seconds; the audio send multiplies by 1000, so 12 becomes 12000.
     */
    private int                                 duration;
    private LinearLayout                        shareRow;
    private TextView                            shareToLabel;
    private NotificationCenter                  notificationCenter;
    /**
     * Set when playback finishes so that the next progress event also resets the bar to 0.
     */
    private boolean                             audioPaused;
    TextView                                    mediaLabel;
    private OrderInfo                           momentsDataCache;
    private TextView                            privacyTextView;
    /**
     * Created lazily by ensureCameraAlert. createView releases and clears any earlier instance,
     * and onFragmentDestroy dismisses and releases it.
     */
    private CameraAlert                         cameraAlert;
    private TextView                            locationTextView;
    /**
     * Player handed over by recordDone. The voice card's tap and delete handlers act only when it
     * is non-null.
     */
    private AudioPlayer                         audioRecorder;
    private LinearLayout                        mediaLayout;
    FrameLayout                                 addMediaView;
    /**
     * Emoji and keyboard bar bound to contentEditText; the custom layout in createView reserves
     * space for its popup.
     */
    private CommentBarView                      keyboardLayout;
    private ImageView                           privacyIcon;
    private TextView                            sendButton;
    private boolean                             isShared;
    /**
     * Record option inside the media action sheet, hidden while any image is attached.
     */
    private View                                recordContainer;
    protected TextView                          useImageView;
    /**
     * Last value from computeSendType; saveDraft and submitMoment read it, so it must be
     * recomputed before either runs.
     */
    private int                                 sendType = -1;
    /**
     * Paths of the attached images; its size gates the add tile, the camera's record option and
     * the picker's "currentSize".
     */
    private ArrayList<String>                   photoPaths = new ArrayList<>();
    /**
     * urlTitle, urlDescription, urlImageKey and urlImageName are filled by onUrlParsed and sent
     * with a URL moment; urlValue also comes from arguments or a draft.
     */
    private String                              urlTitle = "";
    private String                              urlValue = "";
    private String                              urlDescription = "";
    private String                              urlImageKey = "";
    private String                              urlImageName = "";
    /**
     * 1 public, 2 private, 3 only the listed users, 4 everyone except them.
     * ShareVisibilityFragment works 0-based, hence the minus one and the mapping in its delegate.
     */
    private int                                 privacyState = 1;
    /**
     * Display names of the selected users joined with ", ", shown for states 3 and 4 and saved in
     * drafts.
     */
    private String                              permissionText = "";
    /**
     * Viewer model rebuilt from photoPaths each time the viewer opens. Deletions in the viewer
     * change it, and willHideViewer copies it back into photoPaths.
     */
    private ArrayList<MomentFileDM>             momentFiles = new ArrayList<>();
    /**
     * Holds the thumbnail decode subscriptions from addPhotos; disposed in onFragmentDestroy.
     */
    CompositeDisposable                         disposables = new CompositeDisposable();
    private boolean                             isFromMiniProgram = false;
    /**
     * Page shown in the image viewer, kept current by onIndexChanged and used as the delete
     * position.
     */
    private int                                 currentPhotoIndex = 0;
    /**
     * Raised by a delete in the viewer; only then does willHideViewer rebuild the thumbnails.
     */
    private boolean                             photosChanged = false;
    /**
     * Selection map from the album picker, replaced on each pick and reset when the video is
     * removed.
     */
    @SuppressLint("UseSparseArrays") HashMap selectedPhotos = new HashMap<>();

    @SuppressLint("UseSparseArrays") public MomentsSendActivity() {
        super();
    }

    public MomentsSendActivity(Bundle args) {
        super(args);
    }

    /**
     * Returns early without an activity, while it is finishing, or if a dialog already exists. The
     * dialog cannot be cancelled, so it stays up until hideLoading runs after the waveform work.
     */
    private void showLoading() {
        if (getParentActivity() == null || getParentActivity().isFinishing() || loadingDialog != null) {
            return;
        }

        loadingDialog = new AlertDialog2(getParentActivity(), 1);
        loadingDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * A failed dismiss is only logged. The field is cleared either way so the next showLoading can
     * build a fresh dialog.
     */
    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }

        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            FileLog.error(e);
        }

        loadingDialog = null;
    }

    /**
     * Callback for the host; notifyUploadResult invokes it only for status 1, which comes from the
     * second callback passed to each send call.
     */
    public interface UploadFinishedListener {
        void onFinished();
    }

    @SuppressLint("CheckResult")
    private void notifyUploadResult(final int status, final MomentDM momentDM) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        io.reactivex.Observable.timer(200L, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getNotificationCenter().postNotificationName(
                                NotificationCenter.momentAdded, status, momentDM
                        );
                        if (status == 1 && uploadListener != null) {
                            uploadListener.onFinished();
                        }
                    }
                }, e -> notifyUploadError(status, momentDM, e));
        if (isFromMiniProgram) {
            io.reactivex.Observable.timer(200L, unit).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> notifyUploadTick(status, momentDM, l), e -> notifyUploadTickError(status, momentDM, e));
        }
    }

    /**
     * Error callback that drops the throwable; the null return only satisfies Kotlin's
     * Unit-returning Function1.
     */
    private static Unit emptyError(Throwable e) {
        return null;
    }

    /**
     * Forwards to notifyUploadResult with status 0, the value the first callback of each send call
     * uses.
     */
    private Unit onUploadSuccessRetry(MomentDM momentDM) {
        notifyUploadResult(0, momentDM);
        return null;
    }

    /**
     * Error path of the first timer; it posts the same momentAdded payload so listeners still hear
     * the outcome.
     */
    private void notifyUploadError(int status, MomentDM momentDM, Throwable e) throws Exception {
        getNotificationCenter().postNotificationName(
                NotificationCenter.momentAdded, status, momentDM
        );
    }

    /**
     * Timer success path for mini-program sessions; the tick value is ignored.
     */
    private void notifyUploadTick(int status, MomentDM momentDM, Long aLong) throws Exception {
        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramUploadStatus, status, momentDM);
    }

    private void notifyUploadTickError(int status, MomentDM momentDM, Throwable e) throws Exception {
        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramUploadStatus, status, momentDM);
    }

    /**
     * Wraps the video in a one-item list with file type 2 (images use 1) and opens it in the
     * shared MomentMediaViewer singleton. The singleton's menu is cleared and given a single
     * delete item with id 1, so settings from earlier uses do not carry over. The card view goes
     * to MediaMenuListener and the thumbnail to MediaViewerProvider. Nothing opens if the path is
     * empty or the file is gone.
     */
    private void openVideoPreview(View view, BackupImageView photoView, View v) {
        AndroidUtilities.hideKeyboard(v);
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        File file = new File(mediaPath);
        if (!file.exists()) {
            return;
        }
        MomentFileDM momentFileDM = new MomentFileDM();
        momentFileDM.setFileName(mediaPath);
        momentFileDM.setType(2);
        ArrayList<MomentFileDM> files = new ArrayList<>();
        files.add(momentFileDM);
        MomentMediaViewer.getInstance().setParentActivity(getParentActivity());
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        MomentMediaViewer.getInstance().getActionBar().setItemsColor(Theme.getColor(Theme.key_mediaViewerActionBarItems), false);
        ActionBarMenu menu = MomentMediaViewer.getInstance().getActionBarMenu();
        menu.clearItems();
        menu.addItem(1, R.drawable.btn_chatfiles_dele);
        View actionBarView = MomentMediaViewer.getInstance().getActionBar().getTitleView();
        if (actionBarView != null) {
            actionBarView.setVisibility(View.VISIBLE);
        }
        MomentMediaViewer.getInstance().getActionBar().setActionBarMenuOnItemClick(new MediaMenuListener(this, view));
        MomentMediaViewer.getInstance().openPhoto(files, 0, new MediaViewerProvider(this, photoView));
    }

    /**
     * Returns the form to its empty media state. The card is removed and the add tile shown, and
     * mediaPath and the picker selection are cleared so the next pick starts fresh.
     */
    private void removeVideo(View view, View v) {
        // 点击时移除视频
        photoContainer.removeView(view);
        photoContainer.setVisibility(View.GONE);
        addMediaView.setVisibility(View.VISIBLE);
        isVideo = false;
        updateSendButton();
        mediaLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        mediaPath = null;
        selectedPhotos = new HashMap<>();
    }

    /**
     * Runs on the UI thread via runOnUIThread from loadVideoThumbnail.
     */
    private void setVideoThumbnail(BackupImageView photoView) {
        // 设置缩略图
        photoView.setImageBitmap(videoThumbnail);
    }

    /**
     * Runs on the thread started by showVideoCard. It builds a MINI_KIND thumbnail and, only when
     * needDuration is set, reads METADATA_KEY_DURATION in milliseconds and stores whole seconds,
     * so 65432 becomes 65. The retriever is released in finally even when parsing fails. If no
     * thumbnail could be made, the placeholder drawable stays.
     */
    private void loadVideoThumbnail(BackupImageView photoView) {
        // 加载缩略图
        videoThumbnail = android.media.ThumbnailUtils.createVideoThumbnail(mediaPath, android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
        if (needDuration) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                this.duration = Integer.valueOf(duration) / 1000;
            } catch (Exception e) {
                FileLog.error(e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
            needDuration = false;
        }
        if (videoThumbnail != null) {
            AndroidUtilities.runOnUIThread(
                    () -> setVideoThumbnail(photoView)
            );
        }
    }

    /**
     * Error callback that drops the exception and returns null for Kotlin's Unit.
     */
    public static Unit ignoreException(Exception e) {
        return null;
    }

    /**
     * Takes the add tile out, appends the new thumbnail, then puts the tile back, so the tile
     * stays the last child and the click listeners get re-indexed.
     */
    private void addPhotoView(View v) {
        updateAddButton(false);
        photoContainer.addView(v);
        updateAddButton(true);
    }

    /**
     * Feedback for a send tap with nothing to send; the shake still runs when no vibrator service
     * exists.
     */
    private void vibrateAndShake() {
        if (getParentActivity() == null) {
            return;
        }
        Vibrator vib = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(VIBRATE_MS);
        }
        AndroidUtilities.shakeView(contentEditText, 2.0F, 0);
    }

    /**
     * Returns the user to the sharing app by its package name. It does nothing if the name is
     * empty, names this app, or has no launch intent.
     */
    private void launchReferrerApp() {
        if (!TextUtils.isEmpty(referrerHost)) {
            Intent launchIntent = getParentActivity().getPackageManager().getLaunchIntentForPackage(referrerHost);
            if (!referrerHost.equals(getParentActivity().getPackageName()) && launchIntent != null) {
                getParentActivity().startActivity(launchIntent);
            }
        }
    }

    /**
     * Opens the camera in moment mode with a 60 s video cap. Recording is offered only while no
     * images are attached, so a video never joins a set of photos.
     */
    private void showCameraAlert() {
        if (getParentActivity() == null) {
            return;
        }
        ensureCameraAlert();
        cameraAlert.setMomentMode(true);
        cameraAlert.setMaxVideoDuration(60);
        cameraAlert.setCanRecord(photoPaths.size() == 0);
        cameraAlert.show();
        cameraAlert.openCamera();
    }

    // Keeps the "add" tile behind the photos while fewer than MAX_PHOTOS are shown and rebinds the photo clicks.
    private void updateAddButton(boolean isAdd) {
        // Does nothing while the image area is hidden, which keeps the tile out of the container
        // in the empty state.
        if (photoPaths != null && photoContainer.getVisibility() == View.VISIBLE) {
            if (photoPaths.size() < MAX_PHOTOS) {
                // Each non-tile child gets a click listener bound to its current position i, so
                // positions stay right after removals. The tile is the last child, so an early
                // return on it skips no thumbnails.
                for (int i = 0; i < photoContainer.getChildCount(); i++) {
                    View child = photoContainer.getChildAt(i);
                    if (child != null && child.getTag() != null) {
                        try {
                            String addTag = (String) child.getTag();
                            // Tile already present and an add was requested: nothing more to do.
                            if (addTag.equals("addView") && isAdd) {
                                return;
                            }
                            // Removal request: the tile is hidden and detached. Any later add
                            // re-appends it at the end.
                            if (addTag.equals("addView") && !isAdd) {
                                addPhotoContainer.setVisibility(View.GONE);
                                photoContainer.removeView(addPhotoContainer);
                                return;
                            }
                        } catch (Exception e) {
                            FileLog.error(e);
                        }
                    } else if (child != null) {
                        BackupImageView photoView = child.findViewById(R.id.photo);
                        int finalI = i;
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPhotoViewer(photoView, finalI);
                            }
                        });
                    }
                }
                // The loop found no tile, so it is appended last.
                if (isAdd) {
                    addPhotoContainer.setVisibility(View.VISIBLE);
                    photoContainer.addView(addPhotoContainer);
                }
            } else {
                // MAX_PHOTOS or more images: the tile is removed whichever way isAdd points.
                addPhotoContainer.setVisibility(View.GONE);
                photoContainer.removeView(addPhotoContainer);
            }
        }
    }

    /**
     * Builds the alert once and keeps it for the fragment's life. A capture with no edit info that
     * is not a video counts as a photo; everything else goes through addVideos. The alert shows a
     * loading state until onCameraOpened.
     */
    private void ensureCameraAlert() {
        if (getParentActivity() == null) {
            return;
        }
        if (cameraAlert == null) {
            cameraAlert = new CameraAlert(getParentActivity(), this);
            cameraAlert.setDelegate(new CameraAlert.CameraDelegate() {
                @Override
                public void onMediaSelected(MediaController.PhotoEntry photoEntry, VideoEditedInfo videoEditedInfo) {
                    ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();
                    ArrayList<String> photos = new ArrayList<>();
                    // The entry is put in the video list up front; that list is used only in the
                    // else branch.
                    videos.add(photoEntry);
                    if (videoEditedInfo == null && !photoEntry.isVideo) {
                        photos.add(photoEntry.path);
                        addPhotos(photos);
                        // Reaching the cap through the camera hides the add tile at once.
                        if (photoPaths.size() >= MAX_PHOTOS) {
                            updateAddButton(false);
                        }
                    } else {
                        addVideos(videos);
                    }
                }

                @Override
                public void onCameraFailed() {
                }

                @Override
                public void onCameraOpened() {
                    cameraAlert.setLoading(false);
                    cameraAlert.markCameraShown();
                }
            });
            cameraAlert.setLoading(true);
        }
    }

    /**
     * Request code 20 matches onRequestPermissionsResult, which reopens the picker once every
     * permission is granted.
     */
    private void onPickVideoClicked(View v) {
        dismissCurrentDialog();
        if (!AndroidUtilities.checkStoragePermission(getParentActivity(), 20)) {
            return;
        }
        openVideoPicker();
    }

    private void onCancelClicked(View v) {
        dismissCurrentDialog();
    }

    /**
     * Opens the album picker and tells it how many images are already attached through
     * "currentSize". Cancelling the picker falls back to a system chooser that offers image
     * picking plus a video GET_CONTENT. The video extra limits size to 1536 MiB, which is
     * 1,610,612,736 bytes. The chooser result comes back under REQUEST_CODE.
     */
    private void openVideoPicker() {
        PhotoAlbumPickerFragment fragment = new PhotoAlbumPickerFragment(false, false, true, null);
        Bundle args = new Bundle();
        args.putInt("currentSize", photoPaths.size());
        fragment.setArguments(args);
        fragment.setDelegate(new PhotoAlbumPickerFragment.PhotoPickerDelegate() {
            @Override public void onCancel() {
                try {
                    Intent videoIntent = new Intent();
                    videoIntent.setType("video/*");
                    videoIntent.setAction("android.intent.action.GET_CONTENT");
                    videoIntent.putExtra("android.intent.extra.sizeLimit", 1024 * 1024 * 1536L); // 不大于 1536M
                    Intent photoIntent = new Intent(Intent.ACTION_PICK);
                    photoIntent.setType("image/*");
                    Intent chooser = Intent.createChooser(photoIntent, null);
                    Intent[] extraIntents = new Intent[] { videoIntent };
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                    startActivityForResult(chooser, REQUEST_CODE);
                }
                catch (Exception e) {
                    FileLog.error(e);
                }
            }

            @Override public void onPhotosSelected(ArrayList<String> photos, ArrayList<String> captions, ArrayList<Integer> ttls, ArrayList<MediaController.PhotoEntry> videos, ArrayList<ArrayList<TLRPC.DocumentTypeBase>> masks, ArrayList<MediaController.MediaEntry> webPhotos, HashMap<Integer, MediaController.PhotoEntry> selectedPhotos) {
                // The picker's selection map replaces the current one whatever was picked.
                MomentsSendActivity.this.selectedPhotos = selectedPhotos;
                // A video pick wins over photos, so a mixed result attaches only the video.
                if (videos != null && videos.size() > 0) {
                    addVideos(videos);
                }
                else if (photos != null && photos.size() > 0) {
                    addPhotos(photos);
                }
            }
        });
        presentFragment(fragment);
    }

    /**
     * Error callback that prints the stack trace and returns null for Kotlin's Unit.
     */
    public static Unit printError(Throwable e) {
        e.printStackTrace();
        return null;
    }

    private void onPhotoClicked(BackupImageView photoView, int index, View v) {
        openPhotoViewer(photoView, index);
    }

    /**
     * Opens the images in the shared viewer starting at index. momentFiles is rebuilt from
     * photoPaths with type 1 so both lists line up position by position, and photosChanged is
     * reset so willHideViewer rebuilds only after a delete in this session.
     */
    private void openPhotoViewer(BackupImageView photoView, int index) {
        AndroidUtilities.hideKeyboard(photoView);
        photosChanged = false;
        momentFiles.clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            MomentFileDM photoFile = new MomentFileDM();
            photoFile.setFileName(photoPaths.get(i));
            photoFile.setType(1);
            momentFiles.add(photoFile);
        }
        currentPhotoIndex = index;
        MomentMediaViewer.getInstance().setParentActivity(getParentActivity());
        // Translucent black action bar over the image.
        MomentMediaViewer.getInstance().getActionBar().setBackgroundColor(Color.parseColor("#66000000"));
        MomentMediaViewer.getInstance().getActionBar().setItemsColor(Theme.getColor(Theme.key_mediaViewerActionBarItems), false);
        View actionBarView = MomentMediaViewer.getInstance().getActionBar().getTitleView();
        if (actionBarView != null) {
            actionBarView.setVisibility(View.VISIBLE);
        }

        ActionBarMenu menu = MomentMediaViewer.getInstance().getActionBarMenu();
        menu.clearItems();
        menu.addItem(1, R.drawable.btn_chatfiles_dele);
        // Menu item 1 (the delete icon) opens a Cancel/Delete sheet; any other id, such as back,
        // closes the viewer.
        MomentMediaViewer.getInstance().getActionBar().setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            private void onCancelItemClicked(View v) {
                // 隐藏弹框
                dismissCurrentDialog();
            }

            // Removes the same position from photoPaths and momentFiles so they stay aligned. The
            // bounds check guards against a stale index. The thumbnails are rebuilt later, when
            // the viewer hides.
            private void onDeleteItemClicked(View v) {
                if (currentPhotoIndex < photoPaths.size()) {
                    photoPaths.remove(currentPhotoIndex);
                    momentFiles.remove(currentPhotoIndex);
                    MomentMediaViewer.getInstance().updatePhotos(momentFiles, currentPhotoIndex);
                    photosChanged = true;
                    dismissCurrentDialog();
                }
            }

            @Override public void onItemClick(int id) {
                if (id == 1) {
                    AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
                    // 点击时删除
                    LinearLayout ll = new LinearLayout(getParentActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView bottomItemTitle = new TextView(getParentActivity());
                    bottomItemTitle.setTextSize(AndroidUtilities.dp(5.0F));
                    bottomItemTitle.setGravity(Gravity.CENTER);
                    bottomItemTitle.setTextColor(Theme.getColor("moment_itemContentText"));
                    bottomItemTitle.setText(LocaleController.getString("Cancel", R.string.Cancel));
                    bottomItemTitle.setOnClickListener(this::onCancelItemClicked);
                    ll.addView(bottomItemTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

                    TextView deleteItemTitle = new TextView(getParentActivity());
                    deleteItemTitle.setTextSize(AndroidUtilities.dp(5.0F));
                    deleteItemTitle.setGravity(Gravity.CENTER);

                    deleteItemTitle.setText(LocaleController.getString("Delete", R.string.Delete));
                    deleteItemTitle.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    deleteItemTitle.setOnClickListener(this::onDeleteItemClicked);
                    ll.addView(deleteItemTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

                    builder.setCustomView(ll);
                    showDialog(builder.create());
                } else {
                    MomentMediaViewer.getInstance().close(true);
                }
            }
        });
        MomentMediaViewer.getInstance().openPhoto(momentFiles, index, new MomentMediaViewer.EmptyMediaProvider() {
            // Only after a delete: photoPaths is cleared first because addPhotos appends to it,
            // the surviving names are copied from momentFiles, and every thumbnail is re-added. If
            // none remain, the form falls back to the empty media state.
            @Override public void willHideViewer() {
                if (photosChanged) {
                    photoPaths.clear();
                    ArrayList<String> resultArray = new ArrayList<String>();
                    for (MomentFileDM md : momentFiles) {
                        resultArray.add(md.getFileName());
                    }

                    photoContainer.removeAllViews();
                    addPhotos(resultArray);
                    if (photoPaths.size() == 0) {
                        updateAddButton(false);
                        isPhoto = false;
                        updateSendButton();
                        photoContainer.setVisibility(View.GONE);
                        addMediaView.setVisibility(View.VISIBLE);
                        mediaLabel.setText(LocaleController.getString("Medias", R.string.Medias));
                    } else {
                        updateAddButton(true);
                    }
                }
            }

            public boolean allowShare() {
                return false;
            }

            // Gives the opening animation the on-screen position and bitmap of the tapped
            // thumbnail only; every other position gets null.
            @Override public MomentMediaViewer.ThumbInfo getThumbInfo(int position) {
                if (position != index) {
                    return null;
                }
                int[] coords = new int[2];
                photoView.getLocationInWindow(coords);
                MomentMediaViewer.ThumbInfo object = new MomentMediaViewer.ThumbInfo();
                object.viewX = coords[0];
                object.viewY = coords[1] - 0;
                object.parentView = photoView;
                object.imageReceiver = photoView.getImageReceiver();
                object.thumb = object.imageReceiver.getBitmap();
                object.size = -1;
                object.radius = photoView.getImageReceiver().getRoundRadius();
                object.scale = photoView.getScaleX();
                return object;
            }

            @Override public void onIndexChanged(int index) {
                currentPhotoIndex = index;
            }

            // Looks up the thumbnail by the container child at the same position.
            @Override public Bitmap getThumbBitmap(int index) {
                View v = photoContainer.getChildAt(index);
                BackupImageView thumbView = v.findViewById(R.id.photo);
                return thumbView.getImageReceiver().getBitmap();
            }

            public void onPageLoaded(int index) {
            }
        });
    }

    /**
     * Derives sendType from the flags in fixed priority, falling back to text only when the
     * trimmed text is non-empty. With photos attached and text typed the result is 4. Text of only
     * spaces with no attachment gives -1.
     */
    private int computeSendType() {
        if (isPhoto) {
            sendType = TYPE_IMAGES;
        } else if (isAudio) {
            sendType = TYPE_AUDIO;
        } else if (isVideo) {
            sendType = TYPE_VIDEO;
        } else if (isUrl) {
            sendType = TYPE_URL;
        } else if (isGame) {
            sendType = TYPE_GAME;
        } else if (contentEditText.getText().toString().trim().length() > 0) {
            sendType = TYPE_TEXT;
        } else {
            sendType = -1;
        }
        return sendType;
    }

    /**
     * Removes the first path equal to path and the given view. At zero images the form returns to
     * the empty media state; otherwise updateAddButton(true) restores the tile and re-indexes the
     * remaining thumbnails.
     */
    private void removePhoto(String path, View v) {
        photoPaths.remove(path);
        photoContainer.removeView(v);
        if (photoPaths.size() == 0) {
            updateAddButton(false);
            isPhoto = false;
            updateSendButton();
            photoContainer.setVisibility(View.GONE);
            addMediaView.setVisibility(View.VISIBLE);
            mediaLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        } else {
            updateAddButton(true);
        }
    }

    /**
     * Inflates the media action sheet once; showMediaActionSheet shows this same view each time.
     * Every option dismisses the sheet before acting.
     */
    @SuppressLint("InflateParams") private void initSendTypeView() {
        sendTypeView = LayoutInflater.from(context).inflate(R.layout.choise_send_media_type, null);
        final View divider1 = sendTypeView.findViewById(R.id.divider1);
        final View divider2 = sendTypeView.findViewById(R.id.divider2);
        final View divider3 = sendTypeView.findViewById(R.id.divider3);
        divider1.setBackgroundColor(Theme.getColor("key_global_divider"));
        divider2.setBackgroundColor(Theme.getColor("key_global_divider"));
        divider3.setBackgroundColor(Theme.getColor("key_global_divider"));
        LinearLayout layoutCamera = sendTypeView.findViewById(R.id.layoutCamera);
        final TextView useCamera = sendTypeView.findViewById(R.id.useCamera);
        useCamera.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        useCamera.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        useCamera.setText(LocaleController.getString("camera", R.string.camera));
        final TextView tvImageOrVideo = sendTypeView.findViewById(R.id.tvImageOrVideo);
        tvImageOrVideo.setTextColor(Theme.getColor(Theme.key_momentSecondaryText));
        tvImageOrVideo.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        tvImageOrVideo.setText(LocaleController.getString("ImageOrVideo", R.string.ImageOrVideo));
        useImageView = sendTypeView.findViewById(R.id.useImage);
        useImageView.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        useImageView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        useImageView.setText(LocaleController.getString("ChooseImage", R.string.ChooseImage));
        final TextView useRecord = sendTypeView.findViewById(R.id.useRecord);
        useRecord.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        useRecord.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        useRecord.setText(LocaleController.getString("Record", R.string.Record));
        recordContainer = sendTypeView.findViewById(R.id.userRecordContainer);
        final TextView cancle = sendTypeView.findViewById(R.id.cancle);
        cancle.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        cancle.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cancle.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancle.setOnClickListener(this::onCancelClicked);

        useRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissCurrentDialog();
                VoiceRecordFragment record = new VoiceRecordFragment();
                presentFragment(record);
            }
        });
        // 拍摄照片视频
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissCurrentDialog();
                List<String> permissionList = new ArrayList<>();
                permissionList.clear();
                if (getParentActivity().checkSelfPermission("android.permission.CAMERA") != 0) {
                    permissionList.add("android.permission.CAMERA");
                }
                String[] value = AndroidUtilities.getCameraPermissions(getParentActivity());
                for (int i = 0; i < value.length; i++) {
                    permissionList.add(value[i]);
                }

                if (permissionList.size() > 0) {
                    getParentActivity().requestPermissions(
                            permissionList.toArray(new String[permissionList.size()]), 19
                    );
                } else {
                    // 打开拍摄
                    openCamera();
                }
            }
        });

        // 选择照片视频
        useImageView.setOnClickListener(this::onPickVideoClicked);
    }

    /**
     * Reads the stored JSON draft and rebuilds the screen for its type. For video and audio, a
     * missing file ends the restore early, and so does an image draft whose files are all gone. In
     * those cases sendType, privacy and location are not restored; only the text is. Privacy is
     * restored only for non-public drafts.
     */
    private void restoreDraft() {
        String text = getDraftManager().getDraft();
        if (!TextUtils.isEmpty(text)) {
            MomentDraft draft = (MomentDraft) JsonParser2.fromJson(
                    text, MomentDraft.class
            );
            contentEditText.setText(draft.content);
            if (draft.sendType == TYPE_TEXT) {
                hasTextOnly = true;
            } else if (draft.sendType == TYPE_URL) {
                urlValue = draft.url;
                showUrlCard();
            } else if (draft.sendType == TYPE_GAME) {
                gameData = draft.gameData;
                showGameCard();
            } else if (draft.sendType == TYPE_VIDEO) {
                // Video and audio drafts keep their single file as the first entry of files.
                String path = draft.files.get(0);
                if (!new java.io.File(path).exists()) {
                    return;
                }
                duration = draft.duration;
                mediaPath = path;
                showVideoMode();
            } else if (draft.sendType == TYPE_IMAGES) {
                // addPhotos drops missing paths from draft.files while it runs.
                addPhotos(draft.files);
                if (photoPaths.size() == 0) {
                    return;
                }
            } else if (draft.sendType == TYPE_AUDIO) {
                String path = draft.files.get(0);
                if (!new java.io.File(path).exists()) {
                    return;
                }
                duration = draft.duration;
                audioPath = path;
                waveform = draft.waveByte;
                audioRecorder = AudioPlayer.getInstance();
                showAudioCard();
            }
            sendType = draft.sendType;

            if (draft.statePrivacy != 1) {
                selectedUserIds = draft.ids;
                privacyState = draft.statePrivacy;
                permissionText = draft.permissionText;
                allowList = draft.alList;
                notAllowList = draft.notList;

                // State 4 shows the localized "Except" word in a fixed color at 15 sp, followed by
                // two spaces and the names.
                if (privacyState == 4) {
                    String exceptText = LocaleController.getString("Except", R.string.ExceptWho);
                    SpannableStringBuilder sb = new SpannableStringBuilder(exceptText);
                    sb.append("  " + draft.permissionText);
                    sb.setSpan(
                            new TextAppearanceSpan(
                                    null,
                                    0,
                                    AndroidUtilities.sp(15.0F),
                                    ColorStateList.valueOf(0xffff3b30),
                                    null
                            ), 0, exceptText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    );
                    privacyTextView.setText(sb);
                } else {
                    privacyTextView.setText(permissionText);
                }
            }

            if (draft.location != null) {
                locationInfo = draft.location;
                MessageTextHelper.appendAndSet(new StringBuilder().append(locationInfo.name)
                        .append(" • "), locationInfo.address, locationTextView);
            }
        }
    }

    // Cuts the input so that the whole text stays within 3000 UTF-8 bytes, never splitting an emoji.
    private static CharSequence limitInputLength(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Whole source and whole dest are measured rather than the replaced slice; anything that
        // fits is accepted by returning null.
        String newText = source.toString() + dest.toString();
        try {
            if (newText.getBytes("utf-8").length <= 3000) {
                return null;
            }
            // Walks the emoji ranges of the incoming text. At the first range whose end would push
            // dest plus the kept prefix past 3000 bytes, only the text before that range is kept.
            // If the first range crossing the limit starts at index 2, two characters are
            // inserted. If no range crosses the limit, the whole input is accepted.
            List<MomentMediaHelper.EmojiRange> emojiRanges = MomentMediaHelper.splitEmojiRanges(source);
            for (int i = 0; i < emojiRanges.size(); i++) {
                MomentMediaHelper.EmojiRange index = emojiRanges.get(i);
                String result = dest.toString() + source.toString()
                        .substring(0, index.start + index.length);
                if (result.getBytes("utf-8").length > 3000) {
                    return source.toString().substring(0, index.start);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when a keep/discard dialog was shown, so callers stop the close. Keep saves a
     * draft and Not keep clears it; both then finish the screen. With nothing to send, the stored
     * draft is cleared and false lets the caller close.
     */
    private boolean hasUnsavedContent() {
        if (!(isPhoto
                || isVideo
                || isAudio
                || isUrl
                || isGame
                || isShared
                )) {
            hasTextOnly = contentEditText.getText()
                    .toString()
                    .trim()
                    .length() > 0;
        }
        // Leaves sendType fresh for saveDraft, which the Keep button calls.
        computeSendType();
        if (sendType != -1) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setMessage(LocaleController.getString("savemomentdraft", R.string.savemomentdraft));
            builder.setPositiveButton(LocaleController.getString("Keep", R.string.Keep), this::saveDraft);
            builder.setNegativeButton(
                    LocaleController.getString("Notkeep", R.string.Notkeep), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface arg0, int arg1) {
                            MomentsSendActivity.this.getDraftManager().clearDraft();
                            finishFragment();
                            if (isFromMiniProgram) {
                                getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentClosed);
                            }
                        }
                    }
            );
            showDialog(builder.create());
            return true;
        } else {
            getDraftManager().clearDraft();
            return false;
        }
    }

    /**
     * Refuses to open the camera during a voice or video call, showing a toast for each kind of
     * call in progress.
     */
    private void openCamera() {
        if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
            if (AndroidUtilities.isInVideoCall()) {
                AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
            }

            if (AndroidUtilities.isInVoiceCall()) {
                AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
            }
        } else {
            showCameraAlert();
        }
    }

    /**
     * Consumer-style error callback that drops the throwable.
     */
    public static void ignoreError(Throwable e) {
    }

    /**
     * Map step used by addPhotos to turn a file into a thumbnail bitmap.
     */
    private Bitmap decodeImage(File file) throws Exception {
        return getMomentsController().decodeBitmap(file, true);
    }

    @SuppressLint("CheckResult")
    private void submitMoment() {
        int type = computeSendType();
        switch (type) {
            case TYPE_TEXT:
                MomentResponse.MomentBuilder paramTxt = MomentResponse.newBuilder();
                paramTxt.setContent(contentEditText.getText().toString());
                paramTxt.setType(sendType);
                paramTxt.setPrivacy("" + privacyState);
                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    // Latitude and longitude are narrowed to float for LocationParam.
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramTxt.setLocation(loc.build());
                }

                if (privacyState == 3) {
                    paramTxt.setUserList(allowList);
                }

                if (privacyState == 4) {
                    paramTxt.setUserList(notAllowList);
                }
                paramTxt.setClientInfo(getUserConfig().getClientInfo());

                getMomentsController().sendTextMoment(
                        paramTxt,
                        momentDM -> {
                            this.notifyUploadResult(0, momentDM);
                            return null;
                        },
                        momentDM -> {
                            this.notifyUploadResult(1, momentDM);
                            return null;
                        },
                        new ExceptionIgnoringCallback(),
                        false
                );

                break;
            case TYPE_URL:
                MomentResponse.MomentBuilder paramLink = MomentResponse.newBuilder();
                paramLink.setContent(contentEditText.getText().toString());
                paramLink.setType(TYPE_URL);
                paramLink.setPrivacy("" + privacyState);

                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramLink.setLocation(loc.build());
                }

                if (privacyState == 3) {
                    paramLink.setUserList(allowList);
                }

                if (privacyState == 4) {
                    paramLink.setUserList(notAllowList);
                }
                paramLink.setClientInfo(getUserConfig().getClientInfo());

                getMomentsController().sendUrlMoment(
                        paramLink,
                        urlValue,
                        urlDescription,
                        urlImageKey,
                        urlImageName,
                        urlTitle,
                        momentDM -> {
                            this.notifyUploadResult(0, momentDM);
                            return null;
                        },
                        momentDM -> {
                            this.notifyUploadResult(1, momentDM);
                            return null;
                        },
                        new ExceptionIgnoringCallback(),
                        false
                );

                break;
            case TYPE_GAME:
                MomentResponse.MomentBuilder paramGame = MomentResponse.newBuilder();
                paramGame.setContent(contentEditText.getText().toString());
                paramGame.setType(TYPE_GAME);
                paramGame.setPrivacy("" + privacyState);

                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramGame.setLocation(loc.build());
                }

                if (privacyState == 3) {
                    paramGame.setUserList(allowList);
                }

                if (privacyState == 4) {
                    paramGame.setUserList(notAllowList);
                }
                paramGame.setClientInfo(getUserConfig().getClientInfo());
                // Game id, icon key and link all come from gameData, which a share or a draft must
                // have set.
                paramGame.setGame(
                        GameParam.newBuilder().setGameId(gameData.getType()).setIconKey(gameData.getIcon())
                                .setGameUrl(gameData.getLink()).build()
                );

                getMomentsController().sendGameMoment(paramGame, momentDM -> {
                            this.notifyUploadResult(0, momentDM);
                            return null;
                        },
                        momentDM -> {
                            this.notifyUploadResult(1, momentDM);
                            return null;
                        },
                        new ExceptionIgnoringCallback(),
                        false
                );

                break;
            case TYPE_VIDEO:
                if (TextUtils.isEmpty(mediaPath)) {
                    return;
                }

                MomentResponse.MomentBuilder paramVideo = MomentResponse.newBuilder();
                // Video, audio and image requests also carry the account id; text, URL and game
                // requests do not.
                paramVideo.setAccountId(getUserConfig().getClientUserId());
                paramVideo.setContent(contentEditText.getText().toString());
                paramVideo.setType(sendType);
                paramVideo.setPrivacy("" + privacyState);
                paramVideo.setClientInfo(getUserConfig().getClientInfo());

                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramVideo.setLocation(loc.build());
                }

                if (privacyState == 3) {
                    paramVideo.setUserList(allowList);
                }

                if (privacyState == 4) {
                    paramVideo.setUserList(notAllowList);
                }
                File target = new File(mediaPath);
                getMomentsController().sendVideoMoment(paramVideo, target, new Function1<MomentDM, Unit>() {
                    @Override
                    @SuppressLint("CheckResult")
                    public Unit invoke(final MomentDM momentDM) {
                        MomentsSendActivity.this.notifyUploadResult(0, momentDM);
                        return null;
                    }
                }, new Function1<MomentDM, Unit>() {
                    @Override
                    @SuppressLint("CheckResult")
                    public Unit invoke(final MomentDM momentDM) {
                        MomentsSendActivity.this.notifyUploadResult(1, momentDM);
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        return null;
                    }
                }, false);

                break;

            case TYPE_AUDIO:
                MomentResponse.MomentBuilder paramAudio = MomentResponse.newBuilder();
                paramAudio.setAccountId(getUserConfig().getClientUserId());
                paramAudio.setContent(contentEditText.getText().toString());
                paramAudio.setType(sendType);
                paramAudio.setPrivacy("" + privacyState);
                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramAudio.setLocation(loc.build());
                }
                if (privacyState == 3) {
                    paramAudio.setUserList(allowList);
                }
                if (privacyState == 4) {
                    paramAudio.setUserList(notAllowList);
                }
                paramAudio.setClientInfo(getUserConfig().getClientInfo());
                // An empty string goes out when no waveform exists; the duration is sent in
                // milliseconds.
                String code = "";
                if (waveform != null) {
                    code = Base64.encodeToString(waveform, Base64.DEFAULT);
                }
                File sf = new File(audioPath);
                getMomentsController().sendAudioMoment(
                        paramAudio,
                        sf,
                        momentDM -> {
                            this.notifyUploadResult(0, momentDM);
                            return null;
                        },
                        momentDM -> {
                            this.notifyUploadResult(1, momentDM);
                            return null;
                        },
                        new ThrowableIgnoringCallback(),
                        false,
                        code,
                        duration * 1000
                );

                break;

            case TYPE_IMAGES:
                MomentResponse.MomentBuilder paramImages = MomentResponse.newBuilder();
                paramImages.setAccountId(getUserConfig().getClientUserId());
                paramImages.setContent(contentEditText.getText().toString());
                paramImages.setType(sendType);
                paramImages.setPrivacy("" + privacyState);
                if (locationInfo != null) {
                    LocationParam.LocationBuilder loc = LocationParam.newBuilder();
                    loc.setAddress(locationInfo.address);
                    loc.setName(locationInfo.name);
                    loc.setLatitude((float) locationInfo.lat);
                    loc.setLongitude((float) locationInfo.lng);
                    paramImages.setLocation(loc.build());
                }

                if (privacyState == 3) {
                    paramImages.setUserList(allowList);
                }

                if (privacyState == 4) {
                    paramImages.setUserList(notAllowList);
                }
                paramImages.setClientInfo(getUserConfig().getClientInfo());
                // Compression runs on the io scheduler and the upload starts on the main thread
                // with the compressed files.
                io.reactivex.Observable.fromCallable(this::compressPhotos)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                files -> uploadPhotos(paramImages, files),
                                new ThrowableConsumer()
                        );

                break;

            default:
                break;
        }

        getDraftManager().saveDraft("");
    }

    /**
     * Click adapter that removes the photo and ignores the clicked view.
     */
    private void onRemoveClicked(String path, View photoView, View view) {
        removePhoto(path, photoView);
    }

    /**
     * Success callback of the game icon download; "100_100" is the image filter passed to
     * setImagePath.
     */
    private Unit showUrlImage(File img) {
        urlImageView.setImagePath(img.getPath(), "100_100", null);
        return null;
    }

    /**
     * Shows the voice card in place of the add tile, seeds the audio view with the duration, and
     * clears the photo and video flags so audio is what gets sent.
     */
    @SuppressLint("DefaultLocale") private void showAudioCard() {
        addMediaView.setVisibility(View.GONE);
        audioContainer.setVisibility(View.VISIBLE);
        audioView.setProgress(duration);
        mediaLabel.setText(LocaleController.getString("Record", R.string.Record));
        isAudio = true;
        hasTextOnly = false;
        isVideo = false;
        isPhoto = false;
        updateSendButton();
    }

    /**
     * Failure callback: the card shows the empty-link placeholder.
     */
    private Unit showUrlImageError(Throwable throwable) {
        urlImageView.setImageResource2(R.drawable.img_url_empty);
        return null;
    }

    /**
     * Adds a video card to photoContainer with a placeholder image. Play opens the preview and
     * close removes the card. The real thumbnail (and the duration when needed) is loaded on a new
     * thread.
     */
    @SuppressLint("UseSparseArrays") private void showVideoCard() {
        addMediaView.setVisibility(View.GONE);
        photoContainer.setVisibility(View.VISIBLE);
        View v = LayoutInflater.from(context).inflate(R.layout.friend_videos, null);
        photoContainer.addView(v);

        BackupImageView photoView = v.findViewById(R.id.photo);
        ImageView closeView = v.findViewById(R.id.play_video);
        ImageView closeView2 = v.findViewById(R.id.close);

        photoView.setImageResource2(R.drawable.nophotos);
        closeView.setOnClickListener(click -> openVideoPreview(v, photoView, click));
        closeView2.setOnClickListener(click -> removeVideo(v, click));
        closeView.setVisibility(View.VISIBLE);
        new Thread(() -> loadVideoThumbnail(photoView)).start();
        isVideo = true;
        updateSendButton();
        mediaLabel.setText(LocaleController.getString("Videos", R.string.Videos));
        photoContainer.requestLayout();
    }

    /**
     * Progress callback that ignores the value.
     */
    private static Unit ignoreProgress(Float aFloat) {
        return null;
    }

    /**
     * Used for draft restore and for recorded videos; clears the photo and audio flags so only the
     * video counts.
     */
    private void showVideoMode() {
        showVideoCard();
        mediaLabel.setText(LocaleController.getString("Videos", R.string.Videos));
        isVideo = true;
        isAudio = false;
        hasTextOnly = false;
        isPhoto = false;
        updateSendButton();
    }

    private void openUrl(View view) {
        BrowserUtils.openUrl(getParentActivity(), urlValue);
    }

    /**
     * Changes the button only when its enabled state actually flips, recolouring it to the hint or
     * accent color.
     */
    final void updateSendButton() {
        computeSendType();
        boolean canSend = sendType != -1;
        if (!canSend && sendButton.isEnabled()) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Theme.getColor("moment_sendHintTextColor"));
        } else if (canSend && !sendButton.isEnabled()) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        }
    }

    /**
     * Success callback of the link preview image load.
     */
    private Unit showUrlThumb(File img) {
        urlImageView.setImagePath(img.getPath(), "100_100", null);
        return null;
    }

    private static Unit printThrowable(Throwable e) {
        e.printStackTrace();
        return null;
    }

    private static Unit ignoreDownloadProgress(Float aFloat) {
        return null;
    }

    /**
     * Completes showUrlCard once parsing returns. It stops the loading animation, marks URL mode
     * and normalizes urlValue. The description falls back from meta description to meta title to
     * og title: with an empty description and a title "News", "News" is shown. An image is loaded
     * only when the response carries image data and both its key and name are non-empty; otherwise
     * the placeholder is shown.
     */
    private Unit onUrlParsed(UrlParseResult response) {
        urlLoadingView.cancelAnimation();
        urlLoadingView.setVisibility(View.GONE);
        isUrl = true;
        urlTitle = response.getLabel();
        urlValue = EmojiParser.normalizeUrl(urlValue);
        urlContainer.setOnClickListener(this::openUrl);
        String siteName = response.getMeta().getDescription();
        String meatTitle = response.getMeta().getTitle();
        String ogTitle = response.getMeta().getOgTitle();
        String description;
        if (!TextUtils.isEmpty(siteName)) {
            description = siteName;
        } else if (!TextUtils.isEmpty(meatTitle)) {
            description = meatTitle;
        } else {
            description = ogTitle;
        }

        urlDescription = description;
        urlContentView.setText(description);
        if (!response.getImage()
                .getData()
                .isEmpty()) {
            urlImageKey = response.getImage()
                    .getFileKey();
            urlImageName = response.getImage()
                    .getFileName();
            urlImageView.getImageReceiver().setRoundRadius(
                    AndroidUtilities.dp(6.0F)
            );
            MomentFileDM fileDM = new MomentFileDM();
            fileDM.setFileKey(urlImageKey);
            fileDM.setFileName(urlImageName);
            if (TextUtils.isEmpty(fileDM.getFileKey()) || TextUtils.isEmpty(fileDM.getFileName())) {
                urlImageView.setImageResource2(R.drawable.img_url_empty);
            }
            else {
                getMomentsController().loadFile(fileDM, this::showUrlThumb, new StackTracePrinter(), new FloatToNullFunction(), 0);
            }

        } else {
            urlImageView.setImageResource2(R.drawable.img_url_empty);
        }
        updateSendButton();
        return null;
    }

    /**
     * Serializes the current state and leaves. It relies on sendType computed by hasUnsavedContent
     * just before the dialog, and stores trimmed text. URL and game drafts get an empty file list.
     * A private draft stores the localized "Private" label as its permission text so restore can
     * show it directly.
     */
    private void saveDraft(DialogInterface di, int i) {
        MomentDraft draft = new MomentDraft();
        draft.sendType = sendType;
        draft.content = contentEditText.getText()
                .toString()
                .trim();
        if (sendType != TYPE_TEXT) {
            ArrayList<String> files = new ArrayList<>();
            if (sendType == TYPE_IMAGES) {
                files.addAll(photoPaths);
            } else if (sendType == TYPE_VIDEO) {
                draft.duration = duration;
                files.add(mediaPath);
            } else if (sendType == TYPE_AUDIO) {
                files.add(audioPath);
                draft.waveByte = waveform;
                draft.duration = duration;
            } else if (sendType == TYPE_URL) {
                draft.url = urlValue;
            } else if (sendType == TYPE_GAME) {
                draft.gameData = gameData;
            }
            draft.files = files;
        }

        if (privacyState != 1) {
            draft.ids = selectedUserIds;
            draft.statePrivacy = privacyState;
            draft.permissionText = (privacyState == 2)
                    ? LocaleController.getString("Private", R.string.privateState)
                    : permissionText;
            draft.alList = allowList;
            draft.notList = notAllowList;
        }

        if (locationInfo != null) {
            draft.location = locationInfo;
        }

        getDraftManager().saveDraft(
                new Gson().toJson(draft)
        );

        finishFragment();
        if (isFromMiniProgram) {
            getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentClosed);
        }
    }

    /**
     * Failure-side reporter: forwards status 1 to notifyUploadResult.
     */
    private Unit reportUploadFailure(MomentDM momentDM) {
        notifyUploadResult(1, momentDM);
        return null;
    }

    /**
     * Error callback that drops the throwable and returns null for Kotlin's Unit.
     */
    public static Unit ignoreUploadError(Throwable e) {
        return null;
    }

    private static Unit ignoreTextError(Exception e) {
        return null;
    }

    /**
     * Forwards status 0 to notifyUploadResult.
     */
    private Unit reportTextSuccess(MomentDM momentDM) {
        notifyUploadResult(0, momentDM);
        return null;
    }

    /**
     * Progress callback that ignores the value.
     */
    public static Unit ignoreUploadProgress(Float aFloat) {
        return null;
    }

    private Unit reportTextFailure(MomentDM momentDM) {
        notifyUploadResult(1, momentDM);
        return null;
    }

    private static Unit ignoreUrlError(Exception e) {
        return null;
    }

    public static Unit ignoreSendError(Exception e) {
        return null;
    }

    private Unit reportUrlSuccess(MomentDM momentDM) {
        notifyUploadResult(0, momentDM);
        return null;
    }

    private Unit reportUrlFailure(MomentDM momentDM) {
        notifyUploadResult(1, momentDM);
        return null;
    }

    private static Unit ignoreGameError(Exception e) {
        return null;
    }

    public static Unit ignoreVideoError(Exception e) {
        return null;
    }

    /**
     * Accepts non-GIF images whose long-to-short side ratio, in integer division, is below 3. Only
     * the bounds are decoded. A 2999x1000 image gives 2 and passes; 3000x1000 gives 3 and fails. A
     * file whose size cannot be read counts as valid.
     */
    private static boolean isValidImage(String path) {
        boolean isGif = AndroidUtilities.isGif(path);
        if (isGif) {
            return false;
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int w = op.outWidth;
        int h = op.outHeight;
        if (w > 0 && h > 0) {
            return (h > w ? h / w : w / h) < 3;
        }
        return true;
    }

    /**
     * Called through fromCallable on the io scheduler. Luban compresses photoPaths with
     * isValidImage as its per-path filter and leaves files under 520 KB alone.
     */
    private List compressPhotos() throws Exception {
        return Luban.with(ApplicationLoader.appContext)
                .load(photoPaths)
                .filter(path -> isValidImage(path))
                .ignoreBy(520)
                .get();
    }

    public static Unit ignoreGameProgress(Float aFloat) {
        return null;
    }

    private Unit reportGameSuccess(MomentDM momentDM) {
        notifyUploadResult(0, momentDM);
        return null;
    }

    private Unit reportGameFailure(MomentDM momentDM) {
        notifyUploadResult(1, momentDM);
        return null;
    }

    /**
     * Logs the message in debug builds and always prints the stack trace.
     */
    private static Unit logUploadError(Throwable e) {
        if (BuildInfo.DEBUG_MODE) {
            FileLog.debug("momentUploadImage " + e.getMessage());
        }
        e.printStackTrace();
        return null;
    }

    /**
     * Runs on the main thread after compression; files is Luban's output list.
     */
    private void uploadPhotos(MomentResponse.MomentBuilder paramImages, List files) throws Exception {
        getMomentsController().sendImageMoment(
                paramImages,
                files,
                momentDM -> {
                    this.notifyUploadResult(0, momentDM);
                    return null;
                },
                momentDM -> {
                    this.notifyUploadResult(1, momentDM);
                    return null;
                },
                e -> logUploadError(e),
                false
        );
    }

    /**
     * Consumer-style error callback that drops the throwable.
     */
    private static void ignoreCompressError(Throwable e) throws Exception {
    }

    private Unit reportAudioSuccess(MomentDM momentDM) {
        notifyUploadResult(0, momentDM);
        return null;
    }

    private Unit reportAudioFailure(MomentDM momentDM) {
        notifyUploadResult(1, momentDM);
        return null;
    }

    /**
     * Switches to image mode and adds one thumbnail per existing path. Empty or missing paths are
     * removed from the caller's list, and i is stepped back so the next element is not skipped.
     * Surviving paths are appended to photoPaths only after the loop. Bitmaps decode through an Rx
     * chain held in disposables.
     */
    public void addPhotos(final ArrayList<String> paths) {
        isPhoto = true;
        updateSendButton();
        addMediaView.setVisibility(View.GONE);
        photoContainer.setVisibility(View.VISIBLE);
        boolean isGif = false;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // isGif is set before the existence check, so after the loop it reflects the last path
            // examined.
            isGif = AndroidUtilities.isGif(path);

            if (TextUtils.isEmpty(path) || !new java.io.File(path).exists()) {
                paths.remove(path);
                i--;
                continue;
            }
            View v = LayoutInflater.from(context).inflate(R.layout.friendcircle_photos, null);
            BackupImageView photoView = v.findViewById(R.id.photo);
            Disposable disposable = io.reactivex.Observable.just(new File(path))
                    .map(this::decodeImage)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(photoView::setImageBitmap);
            disposables.add(disposable);

            int size = photoPaths.size();
            int photoIndex = photoPaths.size() + size;
            photoView.setOnClickListener(view -> openPhotoViewer(photoView, photoIndex));
            ImageView removeImageView = v.findViewById(R.id.close);
            removeImageView.setOnClickListener(view -> removePhoto(path, v));

            // The media label follows the most recent thumbnail: "GIF" or the images text.
            if (isGif) {
                mediaLabel.setText("GIF");
            }
            else {
                mediaLabel.setText(LocaleController.getString("Images", R.string.Images));
            }

            addPhotoView(v);
        }
        photoPaths.addAll(paths);
        // When the last path was a GIF, the add tile is removed so nothing further can be added.
        if (isGif) {
            updateAddButton(false);
        }
    }

    /**
     * Uses only the first entry. An empty path shows a toast and attaches nothing. Without a cover
     * path, needDuration makes the thumbnail thread read the duration from the file.
     */
    public void addVideos(ArrayList<MediaController.PhotoEntry> videos) {
        MediaController.PhotoEntry entry = videos.get(0);
        mediaPath = entry.path;
        if (TextUtils.isEmpty(mediaPath)) {
            ToastUtils2.showToast("NoFiles", R.string.NoFiles, context, 0);
            return;
        }
        duration = entry.duration;
        MomentBuilderState state = new MomentBuilderState();
        state.coverPath = entry.coverPath;
        if (state.coverPath == null) {
            needDuration = true;
        }
        showVideoCard();
        state.path = entry.path;
    }

    /**
     * Shows the shared sendTypeView as a full-width sheet, hiding the record option while images
     * are attached.
     */
    private void showMediaActionSheet() {
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        builder.setUseFullWidth(true);
        if (photoPaths.size() > 0) {
            recordContainer.setVisibility(View.GONE);
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        builder.setCustomView(sendTypeView);

        AlertDialog3 actionSheet = builder.create();
        actionSheet.setAllowNestedScroll(true);
        showDialog(actionSheet);
    }

    /**
     * Reuses the link card for a game. The icon key is the file key, and the key plus ".png" is
     * the file name for the download. URL parsing and its loading animation are skipped.
     */
    @SuppressLint("SetTextI18n") private void showGameCard() {
        urlContainer.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.GONE);
        urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        urlLoadingView.setVisibility(View.GONE);
        isGame = true;
        urlContentView.setText(gameData.getTitle());

        urlImageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(6.0F));
        MomentFileDM fileDM = new MomentFileDM();
        fileDM.setFileKey(gameData.getIcon());
        fileDM.setFileName(gameData.getIcon() + ".png");
        getMomentsController().downloadFile(
                fileDM, this::showUrlImage, this::showUrlImageError, new FloatToNullFunction(), 0, true
        );
    }

    /**
     * Shows the link card with its loading animation; onUrlParsed finishes the card
     * asynchronously.
     */
    private void showUrlCard() {
        urlContainer.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.GONE);
        urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        urlLoadingView.playAnimation();
        getMomentsController().parseUrl(urlValue, this::onUrlParsed);
    }

    public void setUploadListener(UploadFinishedListener listener) {
        uploadListener = listener;
    }

    /**
     * Steps happen in this order: a playing video stops, then an open emoji popup closes, then
     * unsaved content brings up the keep/discard dialog. Returning false consumes the back press
     * at each step.
     */
    @Override public boolean onBackPressed() {
        if (VideoPlayerManager.getInstance().isPlaying()) {
            VideoPlayerManager.getInstance()
                    .stopPlayback();
            return false;
        }
        if (keyboardLayout != null) {
            if (keyboardLayout.isPopupShowing()) {
                keyboardLayout.hidePopup(true);
                return false;
            }
        }
        if (hasUnsavedContent()) {
            return false;
        }

        return super.onBackPressed();
    }

    /**
     * Forwards orientation to the emoji bar and caps the editor at 110 dp in landscape or
     * MAX_HEIGHT_DP otherwise.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        if (keyboardLayout != null) {
            keyboardLayout.onOrientationChanged(newConfig.orientation);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (contentEditText != null) {
                contentEditText.setMaxHeight(
                        AndroidUtilities.dpToPixels(110.0F)
                );
            }
        } else {
            if (contentEditText != null) {
                contentEditText.setMaxHeight(
                        AndroidUtilities.dpToPixels(
                                MAX_HEIGHT_DP
                        )
                );
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            isShared = arguments.getBoolean("shared", false);
            urlValue = arguments.getString("url", "");
            sharedText = arguments.getString("text", "");
            referrerHost = arguments.getString("referrerHost", "");
            gameData = (ShareGameData) arguments.getSerializable("game");
            isFromMiniProgram = getArguments().getBoolean(IS_FROM_MINI_PROGRAM, false);
        }

        PhotoViewer.getInstance().setMomentMode(true);
        notificationCenter = getNotificationCenter();
        notificationCenter.addObserver(
                this, NotificationCenter.recordDone
        );
        notificationCenter.addObserver(
                this, NotificationCenter.audioProgressChanged
        );
        notificationCenter.addObserver(
                this, NotificationCenter.audioPlayFinished
        );
        notificationCenter.addObserver(
                this, NotificationCenter.momentPhotoTaken
        );
        notificationCenter.addObserver(
                this, NotificationCenter.momentVideoRecorded
        );
        notificationCenter.addObserver(
                this, NotificationCenter.momentMediaUpdated
        );

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        AlertDialog3 sheet = cameraAlert;
        if (sheet != null) {
            sheet.dismiss();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.momentSendFinished);
        Log.d(TAG, "onFragmentDestroy: ");
        notificationCenter.removeObserver(
                this, NotificationCenter.recordDone
        );
        notificationCenter.removeObserver(
                this, NotificationCenter.audioProgressChanged
        );
        notificationCenter.removeObserver(
                this, NotificationCenter.audioPlayFinished
        );
        notificationCenter.removeObserver(
                this, NotificationCenter.momentPhotoTaken
        );
        notificationCenter.removeObserver(
                this, NotificationCenter.momentVideoRecorded
        );
        notificationCenter.removeObserver(
                this, NotificationCenter.momentMediaUpdated
        );
        AudioPlayer.getInstance()
                .release();
        PhotoViewer.getInstance().setMomentMode(false);
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);

        if (cameraAlert != null) {
            cameraAlert.unregisterAndRelease();
        }
        gameData = null;
        UserGuidance.startGuidance(4);

        if (!isFromMiniProgram) {
            FloatWindowUtils.restoreWindow();
        }
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardLayout != null) {
            keyboardLayout.onPause();
            keyboardLayout.setFieldFocused(false);
        }
        if (cameraAlert != null) {
            cameraAlert.onPauseCamera();
        }
    }

    // convert class name at first change listen to  +=
    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility", "InflateParams"})
    public View createView(final Context ctx) {
        // Builds the whole screen and returns the keyboard-aware root layout. The send and back
        // actions go through the action bar listener.
        context = ctx;
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
        actionBar.setTitleColor(Theme.getColor(Theme.key_momentActionBarTitle));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override public void onItemClick(int id) {
                // Back arrow: closes only when hasUnsavedContent did not show the draft dialog.
                if (id == -1) {
                    if (!hasUnsavedContent()) {
                        finishFragment();
                    }
                } else if (id == 1) {
                    // Send item: it shakes when there is nothing to send. Otherwise it posts
                    // momentSendStarted and calls submitMoment, whose uploads report later. Then
                    // it closes, first returning to the sharing app for shares.
                    if (!isPhoto && !isVideo && !isAudio && !isShared) {
                        hasTextOnly = contentEditText.getText().toString().trim().length() > 0;
                    }
                    computeSendType();
                    if (sendType == -1) {
                        vibrateAndShake();
                        return;
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.momentSendStarted);
                    submitMoment();
                    if (isShared) {
                        launchReferrerApp();
                        // Mini-program shares wait 500 ms before finishing; other shares finish at
                        // once.
                        ApplicationLoader.appHandler.postDelayed(() -> finishFragment(), isFromMiniProgram ? 500L : 0L);
                    } else {
                        if (arguments != null) {
                            fromType = arguments.getInt("from", 0);
                        }

                        if (fromType == 1) {
                            finishFragment(false);
                            getNotificationCenter().postNotificationName(
                                    NotificationCenter.momentSendFinished
                            );
                        } else if (fromType == 0) {
                            finishFragment();
                        }
                    }
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("SendMoment", R.string.SendMoment));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        sendButton.setGravity(Gravity.CENTER_VERTICAL);
        menu.addItem(1, sendButton);
        LinearLayout.LayoutParams sendButtonParams = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        sendButtonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sendButtonParams.gravity = Gravity.CENTER_VERTICAL;

        initSendTypeView();
        // Any camera alert left from an earlier view is dismissed and released so
        // ensureCameraAlert builds one for the new context. A failed dismiss is ignored.
        Dialog dialog = cameraAlert;
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    cameraAlert.dismiss();
                }
            } catch (Exception e) {
                // ignored, the alert is destroyed below anyway
            }
            cameraAlert.unregisterAndRelease();
            cameraAlert = null;
        }
        UserGuidance.show(currentAccount, context, 4, 2);

        // Root layout that keeps the emoji panel's space. While the soft keyboard is at most 20 dp
        // tall and not floating, both measure and layout subtract the emoji padding from the
        // usable height.
        fragmentView = new KeyboardAwareLayout(context) {

            int enterViewHeight = 0;

            @Override public boolean dispatchTouchEvent(MotionEvent ev) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }

            @SuppressLint("RtlHardcoded") @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int count = getChildCount();

                // Reserved bottom space: the emoji panel height when no real keyboard is up,
                // otherwise 0.
                int paddingBottom = getKeyboardHeight() <= AndroidUtilities.dp(20.0F) && !AndroidUtilities.usingFloatingKeyboard
                        ? keyboardLayout.getEmojiPadding() : 0;
                setBottomInset(paddingBottom);

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();
                    int childLeft;
                    int childTop;

                    int gravity = lp.gravity;
                    // An unset gravity (-1) is treated as top-left.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    switch (absoluteGravity) {
                        case Gravity.CENTER_HORIZONTAL:
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = r - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }

                    switch (verticalGravity) {
                        case Gravity.TOP:
                            childTop = lp.topMargin + getPaddingTop();
                            break;
                        case Gravity.CENTER_VERTICAL:
                            childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = (b - paddingBottom - t) - height - lp.bottomMargin;
                            break;
                        default:
                            childTop = lp.topMargin;
                    }

                    // Emoji popups sit right below the bar when docked, or just above it when
                    // floating (1 dp overlap).
                    if (keyboardLayout.isPopupView(child)) {
                        if (AndroidUtilities.usingFloatingKeyboard) {
                            childTop = keyboardLayout.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1.0F);
                        } else {
                            childTop = keyboardLayout.getBottom();
                        }
                    } else if (child == actionBar) {
                        // The action bar ignores top padding so it draws under the status area.
                        childTop -= getPaddingTop();
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }

                notifyLayoutDone();
            }

            @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                setMeasuredDimension(widthSize, heightSize);

                // Height left for content: total minus top padding, the visible action bar and the
                // reserved emoji panel. A 2000 px height with 0 padding, a 150 px bar and a 600 px
                // panel leaves 1250 px.
                int size = heightSize - getPaddingTop();

                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (actionBar.getVisibility() == VISIBLE) {
                    size -= actionBarHeight;
                }
                if (getKeyboardHeight() <= AndroidUtilities.dp(20.0F) && !AndroidUtilities.usingFloatingKeyboard) {
                    size -= keyboardLayout.getEmojiPadding();
                }

                final int count = getChildCount();

                measureChildWithMargins(keyboardLayout, widthMeasureSpec, 0, heightMeasureSpec, 0);
                enterViewHeight = keyboardLayout.getMeasuredHeight();

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    if (keyboardLayout == child || actionBar == child) {
                        continue;
                    }
                    if (keyboardLayout.isPopupView(child)) {
                        if (AndroidUtilities.usingFloatingKeyboard) {
                            // Floating popups on tablets are capped at 320 dp; on phones they fill
                            // the space above the bar.
                            if (AndroidUtilities.isTablet()) {
                                int inputFieldHeight = AndroidUtilities.dp(320.0F);
                                int ww = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                                int hh = MeasureSpec.makeMeasureSpec(
                                        Math.min(inputFieldHeight, size - enterViewHeight + actionBarHeight
                                                - AndroidUtilities.statusBarHeight + getPaddingTop()), MeasureSpec.EXACTLY
                                );
                                child.measure(ww, hh);
                            } else {
                                child.measure(
                                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(
                                                size - enterViewHeight + getPaddingTop() + actionBarHeight - AndroidUtilities.statusBarHeight,
                                                MeasureSpec.EXACTLY
                                        )
                                );
                            }
                        } else {
                            // Docked popups use their own layout height exactly.
                            child.measure(
                                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(
                                            child.getLayoutParams().height, MeasureSpec.EXACTLY
                                    )
                            );
                        }
                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }
        };
        KeyboardAwareLayout mainLayout = (KeyboardAwareLayout) fragmentView;
        mainLayout.setBackgroundColor(Theme.getColor("actionBarDefault"));

        NestedScrollView scrollView = new NestedScrollView(context, null);
        // The 44 dp bottom margin keeps the scrolling form clear of the emoji bar at the bottom.
        mainLayout.addView(scrollView, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT, 0.0F, 0.0F, 0.0F, 44.0F
        ));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        FrameLayout contentEditTextLayout = new FrameLayout(context);
        contentEditTextLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        container.addView(contentEditTextLayout, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT
        ));

        contentEditText = new EditTextBoldCursor(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(event);
            }
        };

        // Only filter on the editor: the 3000-byte UTF-8 cap.
        contentEditText.setFilters(new InputFilter[] {
                (source, start, end, dest, dstart, dend) -> limitInputLength(source, start, end, dest, dstart, dend)
        });
        contentEditText.setHint(LocaleController.getString("WriteSomething", R.string.WriteSomething));
        int gravity = LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT;
        contentEditText.setGravity(gravity | Gravity.TOP);
        contentEditText.setHintTextColor(Theme.getColor("moment_sendHintTextColor"));
        contentEditText.setTextColor(Theme.getColor("moment_sendTextColor"));
        contentEditText.setMinHeight(AndroidUtilities.dpToPixels(110.0F));
        contentEditText.setMaxHeight(AndroidUtilities.dpToPixels(250.0F));
        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentEditText.setBackgroundDrawable(null);
        contentEditText.setCursorColor(Theme.getColor("location_momentLocationCancle"));

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the send button on every edit, so typing text alone can enable
                // sending.
                updateSendButton();
            }

            @RequiresApi(api = 19) @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        contentEditTextLayout.addView(contentEditText, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP,
                19.0F,
                10.0F,
                19.0F,
                10.0F
        ));

        View mediaHintView = new EmptyCell(this.context, AndroidUtilities.dp(20.0F));
        container.addView(
                mediaHintView,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0)
        );
        mediaHintView.setBackgroundColor(Theme.getColor("actionBarDefault"));

        LinearLayout bodyLayout = new LinearLayout(context);
        container.addView(bodyLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 0.0F));
        bodyLayout.setOrientation(LinearLayout.VERTICAL);

        // 链接
        urlContainer = new FrameLayout(this.context);
        bodyLayout.addView(urlContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        urlContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        urlContainer.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View inflaterView = inflater.inflate(R.layout.viewstub_urlbody, null);
        urlContainer.addView(inflaterView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        urlImageView = inflaterView.findViewById(R.id.urlImageIv);
        urlContentView = inflaterView.findViewById(R.id.urlContentTv);
        urlLoadingView = inflaterView.findViewById(R.id.urlAnimationView);
        urlLoadingView.setRepeatMode(ValueAnimator.RESTART);
        urlLoadingView.setRepeatCount(ValueAnimator.INFINITE);
        // The loading animation loads synchronously from assets; on failure a warning is logged
        // and the view stays without a composition.
        try {
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(
                    context, "json/anim/url_parse_loading.json"
            ).getValue();
            if (composition != null) {
                urlLoadingView.setComposition(composition);
            }
        } catch (Exception e) {
            FileLog.warn("Animation load failed");
        }

        mediaLayout = new LinearLayout(context);
        mediaLayout.setOrientation(LinearLayout.VERTICAL);
        mediaLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        bodyLayout.addView(
                mediaLayout,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        mediaLabel = new TextView(context);
        mediaLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        mediaLabel.setTextColor(Theme.getColor(Theme.key_momentSecondaryText));
        mediaLayout.addView(
                mediaLabel,
                LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 0 : 15, 5, LocaleController.isRTL ? 15 : 0, 0)
        );

        addMediaView = new FrameLayout(context);
        addMediaView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_select_media));
        ImageView addMediaIconView = new ImageView(context);
        addMediaIconView.setImageDrawable(Theme.createTintedDrawable(this.context,
                R.drawable.btn_addpictrue,
                Theme.getColor("location_momentLocationCancle")
        ));
        addMediaView.addView(addMediaIconView, LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER
        ));
        addMediaView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showMediaActionSheet();
            }
        });

        // Inserted at index 1, right after the label.
        mediaLayout.addView(addMediaView, 1, LayoutHelper.createLinear(100,
                100,
                LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT,
                LocaleController.isRTL ? 0 : 15,
                5,
                LocaleController.isRTL ? 15 : 0,
                15
        ));

        addPhotoContainer = new FrameLayout(context);
        addPhotoContainer.setBackground(ContextCompat.getDrawable(context,
                R.drawable.bg_select_media
        ));

        addPhotoContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showMediaActionSheet();
            }
        });
        ImageView addIconView = new ImageView(context);
        addIconView.setImageDrawable(Theme.createTintedDrawable(this.context,
                R.drawable.btn_addpictrue,
                Theme.getColor("location_momentLocationCancle")
        ));
        addPhotoContainer.addView(addIconView, LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER
        ));
        // updateAddButton finds this tile by the "addView" tag.
        addPhotoContainer.setTag("addView");
        addPhotoContainer.setVisibility(View.GONE);

        audioContainer = (FrameLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.friend_circle_audio, null);
        audioView = (AudioPlaybackListener) audioContainer.findViewById(R.id.momentsend_audioView);
        ImageView deleteIconView = audioContainer.findViewById(R.id.deleteAudio);
        // Delete releases the player and hides the card, then deletes the recorded file from disk
        // and clears audioPath.
        deleteIconView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (audioRecorder != null) {
                    audioRecorder.release();
                }
                audioContainer.setVisibility(View.GONE);
                addMediaView.setVisibility(View.VISIBLE);
                isAudio = false;
                updateSendButton();
                mediaLabel.setText(LocaleController.getString("Image/Video", R.string.Medias));

                if (audioPath != null) {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioPath = null;
                }
            }
        });
        audioContainer.setVisibility(View.GONE);
        // Tapping resumes when this same file is loaded and paused; otherwise playback starts from
        // the beginning with the stored duration.
        audioContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (audioRecorder != null) {
                    File file = new File(audioPath);
                    boolean isPlaying = AudioPlayer.getInstance().isPlaying();
                    File playingFile = AudioPlayer.getInstance().getPlayingFile();
                    if (playingFile != null && playingFile.getAbsolutePath().equals(file.getAbsolutePath()) && !isPlaying) {
                        AudioPlayer.getInstance().resume(file);
                    } else {
                        AudioPlayer.getInstance().play(
                                UserConfig.selectedAccount,
                                file,
                                audioView,
                                duration
                        );
                    }
                }
            }
        });
        // Also inserted at index 1, so the order is label, voice card, add tile, then
        // photoContainer.
        mediaLayout.addView(audioContainer, 1, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT,
                LocaleController.isRTL ? 0 : 15,
                5,
                LocaleController.isRTL ? 15 : 0,
                15
        ));

        photoContainer = new WrapLayout(context, 10, 10, 0, 0);
        photoContainer.setVisibility(View.GONE);
        mediaLayout.addView(photoContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 10.0F, 0.0F, 10.0F, 15.0F));

        EmptyCell emptyCell = new EmptyCell(this.context, AndroidUtilities.dp(20.0F));
        bodyLayout.addView(
                emptyCell,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        emptyCell.setBackgroundColor(Theme.getColor("actionBarDefault"));

        shareRow = new LinearLayout(context);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        bodyLayout.addView(
                shareRow,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        shareRow.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        privacyIcon = new ImageView(context);
        shareRow.addView(privacyIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 19, 0, 0, 0));
        privacyIcon.setScaleType(ImageView.ScaleType.CENTER);
        privacyIcon.setImageDrawable(Theme.createTintedDrawable(this.context, R.drawable.icon_whocansee, Theme.getColor(Theme.key_momentIcon)));

        shareToLabel = new TextView(context);
        shareRow.addView(shareToLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
        shareToLabel.setText(LocaleController.getString("Share To", R.string.ShareTo));
        shareToLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        shareToLabel.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        privacyTextView = new TextView(context);
        privacyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        shareRow.addView(privacyTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 50, 0, 17, 0));
        privacyTextView.setText(LocaleController.getString("Public", R.string.PublicState));
        privacyTextView.setGravity(Gravity.RIGHT);
        privacyTextView.setEllipsize(TextUtils.TruncateAt.END);
        privacyTextView.setMaxLines(1);
        Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.icon_right);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        privacyTextView.setCompoundDrawables(null, null, arrowDrawable, null);
        privacyTextView.setTextColor(Theme.getColor(Theme.key_momentSecondaryText));

        // Opens ShareVisibilityFragment with the 0-based state and current ids. The delegate maps
        // states 0 to 3 back to privacyState 1 to 4 and updates the label.
        View.OnClickListener OnClickListener = view -> {
            Bundle args = new Bundle();
            args.putInt("state", privacyState - 1);
            args.putIntegerArrayList("list", selectedUserIds);

            ShareVisibilityFragment fragment = new ShareVisibilityFragment(args);
            fragment.setDelegate(new ShareVisibilityFragment.ShareSelectionDelegate() {
                @Override public void onShareSelected(int state, ArrayList<Integer> ids, String alList, String notList) {
                    StringBuilder idsString = new StringBuilder();
                    selectedUserIds = ids;
                    // Each name is the first name plus the last name when present, joined with ",
                    // ", so two users give "First Last, First".
                    for (int i = 0; i < ids.size(); i++) {
                        int userId = ids.get(i);
                        idsString.append(getMessagesController().getUser(
                                userId
                        ).first_name);
                        String lastName = getMessagesController().getUser(userId).last_name;
                        if (!TextUtils.isEmpty(lastName)) {
                            idsString.append(" ");
                            idsString.append(lastName);
                        }
                        if (i < ids.size() - 1) {
                            idsString.append(", ");
                        }
                    }
                    permissionText = idsString.toString();
                    if (state == 0) {
                        privacyTextView.setText(LocaleController.getString("Public", R.string.PublicState));
                        privacyState = 1;
                    } else if (state == 1) {
                        privacyTextView.setText(LocaleController.getString("Private", R.string.privateState));
                        privacyState = 2;
                    } else if (state == 2) {
                        privacyTextView.setText(permissionText);
                        allowList = alList;
                        privacyState = 3;
                    } else if (state == 3) {
                        String text = LocaleController.getString("Except", R.string.ExceptWho);
                        SpannableStringBuilder sb = new SpannableStringBuilder(text);
                        sb.append("  " + permissionText);
                        sb.setSpan(
                                new TextAppearanceSpan(
                                        null,
                                        0,
                                        AndroidUtilities.sp(15.0F),
                                        ColorStateList.valueOf(0xffff3b30),
                                        null
                                ),
                                0,
                                text.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        );
                        privacyTextView.setText(sb);
                        notAllowList = notList;
                        privacyState = 4;
                    }
                }
            });
            presentFragment(fragment);
        };
        shareRow.setOnClickListener(OnClickListener);

        EmptyCell separatorCell = new EmptyCell(this.context, AndroidUtilities.dp(1.0F));
        bodyLayout.addView(
                separatorCell,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        separatorCell.setBackgroundColor(Theme.getColor("actionBarDefault"));

        LinearLayout locationLayout = new LinearLayout(this.context);
        locationLayout.setOrientation(LinearLayout.HORIZONTAL);
        bodyLayout.addView(
                locationLayout,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        locationLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        ImageView locationIconView = new ImageView(context);
        locationLayout.addView(locationIconView,
                LayoutHelper.createLinear(
                        LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 19, 0, 0, 0
                )
        );
        locationIconView.setScaleType(ImageView.ScaleType.CENTER);
        locationIconView.setImageDrawable(Theme.createTintedDrawable(this.context,
                R.drawable.icon_location,
                Theme.getColor(Theme.key_momentIcon)
        ));
        TextView locationTitleView = new TextView(context);
        locationLayout.addView(
                locationTitleView,
                LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 0, 0)
        );
        locationTitleView.setText(LocaleController.getString("location", R.string.location));
        locationTitleView.setTextSize(15);
        locationTitleView.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        locationTextView = new TextView(context);
        locationLayout.addView(
                locationTextView, LayoutHelper.createLinear(
                        LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 17, 0
                )
        );
        locationTextView.setMaxLines(1);
        locationTextView.setEllipsize(TextUtils.TruncateAt.END);

        locationTextView.setGravity(Gravity.RIGHT);
        locationTextView.setTextSize(15);

        Drawable locationArrow = ContextCompat.getDrawable(context,
                R.drawable.icon_right
        );
        locationArrow.setBounds(
                0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight()
        );
        locationTextView.setCompoundDrawables(null, null, locationArrow, null);
        locationTextView.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        // The location picker's result sets locationInfo and shows "name • address"; a null result
        // clears both.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            private void applyLocation(MomentLocationActivity.LocationInfo response) {
                if (response != null) {
                    locationInfo = response;
                    MessageTextHelper.appendAndSet(new StringBuilder().append(response.name)
                            .append(" • "), response.address, locationTextView);
                } else {
                    locationInfo = null;
                    locationTextView.setText("");
                }
            }

            @Override public void onClick(View view) {
                MomentLocationActivity fragment = new MomentLocationActivity(null);
                fragment.locationDelegate = info -> applyLocation(info);
                presentFragment(fragment);
            }
        });

        // The emoji bar edits contentEditText. In portrait it starts INVISIBLE; onTransitionEnd
        // shows it only when coming back in landscape.
        keyboardLayout = new CommentBarView(getParentActivity(), mainLayout, null, false, contentEditText, null);
        CommentBarView chatActivityEnterView = keyboardLayout;
        mainLayout.addView(chatActivityEnterView, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT
        ));
        chatActivityEnterView.init();
        if (ctx.getResources()
                .getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            chatActivityEnterView.setVisibility(View.INVISIBLE);
        } else {
            chatActivityEnterView.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        }

        // A share fills text first, else a URL card, else a game card; otherwise any stored draft
        // is restored.
        if (isShared) {
            if (!TextUtils.isEmpty(sharedText)) {
                contentEditText.setText(sharedText);
            } else if (!TextUtils.isEmpty(urlValue)) {
                showUrlCard();
            } else if (gameData != null) {
                showGameCard();
            }
        } else {
            // 草稿
            restoreDraft();
        }
        updateSendButton();
        return fragmentView;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // Any denied permission aborts silently; code 19 continues to the camera and 20 to the
        // picker.
        if (grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (requestCode == 19) {
                openCamera();
            } else if (requestCode == 20) {
                openVideoPicker();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
        // At exactly MAX_PHOTOS the add tile is taken out again on return.
        if (photoPaths.size() == MAX_PHOTOS) {
            updateAddButton(false);
        }
        if (keyboardLayout != null) {
            keyboardLayout.onResume();
        }
        if (cameraAlert != null) {
            cameraAlert.onResumeCamera();
        }
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        // Coming back in landscape shows the emoji bar; opening posts floatWindowStateChanged with
        // false.
        if (backward && getParentActivity() != null) {
            if (getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                keyboardLayout.setVisibility(View.VISIBLE);
            }
        } else if (isOpen) {
            getNotificationCenter().postNotificationName(NotificationCenter.floatWindowStateChanged, Boolean.FALSE);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.recordDone) {
            if (args[2] == null) {
                AndroidUtilities.showShortToast(LocaleController.getString(
                        "RecordTimeTooShort",
                        R.string.RecordTimeTooShort
                ));
                return;
            }
            audioRecorder = (AudioPlayer) args[0];
            int temp = (Integer) args[1];
            duration = temp;
            showLoading();
            new Thread() {
                @Override public void run() {
                    audioPath = audioRecorder.getRecordingPath();

                    short[] samples = (short[]) args[2];
                    waveform = MediaController.getInstance()
                            .getWaveform2(samples, samples.length);
                    AndroidUtilities.runOnUIThread(
                            new Runnable() {
                                @Override public void run() {
                                    hideLoading();
                                    showAudioCard();
                                }
                            }
                    );
                }
            }.start();
        } else if (id == NotificationCenter.audioProgressChanged) {
            // Progress arrives as a float and is truncated to int. Right after a finish,
            // audioPaused makes the next event snap back to 0.
            float current = (Float) args[1];
            if (audioView != null) {
                audioView.setProgress((int) current);
            }
            if (audioPaused) {
                if (audioView != null) {
                    audioView.setProgress(0);
                }
                audioPaused = false;
            }
        } else if (id == NotificationCenter.audioPlayFinished) {
            if (audioView != null) {
                audioView.setProgress(0);
            }
            audioRecorder.stopPlayback();
            audioPaused = true;
        } else if (id == NotificationCenter.momentPhotoTaken) {
            // A captured photo bypasses addPhotos. It is appended to photoPaths at once, its
            // thumbnail is decoded synchronously at up to 400x400, and its viewer position is
            // fixed at the index it was added.
            String path = (String) args[0];
            if (TextUtils.isEmpty(path)) {
                return;
            }
            isPhoto = true;
            isAudio = false;
            isVideo = false;
            hasTextOnly = false;
            photoPaths.add(path);
            updateSendButton();
            int position = photoPaths.size() - 1;

            addMediaView.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
            View v = LayoutInflater.from(context).inflate(R.layout.friendcircle_photos, null);

            BackupImageView photoView = v.findViewById(R.id.photo);

            photoView.setImageBitmap(ImageLoader.loadBitmap(path, null, 400.0F, 400.0F, true));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openPhotoViewer(photoView, position);
                }
            });
            ImageView removeImageView = v.findViewById(R.id.close);
            removeImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    removePhoto(path, v);
                }
            });

            addPhotoView(v);
            mediaLabel.setText(LocaleController.getString("Images", R.string.Images));
        } else if (id == NotificationCenter.momentVideoRecorded) {
            // The recorded video's path is args[1] and its length in seconds is args[2].
            mediaPath = (String) args[1];
            duration = (Integer) args[2];
            showVideoMode();
        }
    }

    /**
     * Pairs views with theme color keys so a theme change recolors the background, action bar,
     * send button, editor and rows.
     */
    @Override public ThemeDescription[] getThemeDescriptions() {
        ThemeDescription.ThemeDescriptionDelegate descriptionsMap = new ThemeDescription.ThemeDescriptionDelegate() {
            @Override public void didSetColor(String key, int color) {
                contentEditText.setHintTextColor(color);
            }
        };
        return new ThemeDescription[] {
                new ThemeDescription(
                        fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_windowBackgroundColor"
                ),
                new ThemeDescription(
                        actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "momentLocaionActionBar"
                ),
                new ThemeDescription(
                        actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"
                ),
                new ThemeDescription(
                        actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"
                ),
                new ThemeDescription(
                        actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"
                ),
                new ThemeDescription(
                        sendButton, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"
                ),
                new ThemeDescription(
                        contentEditText, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendTextColor"
                ),
                new ThemeDescription(
                        contentEditText, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "moment_sendHintTextColor"
                ),
                new ThemeDescription(
                        contentEditText, ThemeDescription.FLAG_INPUT_BACKGROUND, null, null, null, null, "moment_sendInputBackgroundColor"
                ),
                new ThemeDescription(
                        mediaLayout, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_sendItemBackgroundColor"
                ),
                new ThemeDescription(
                        shareRow, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_sendItemBackgroundColor"
                ),
                new ThemeDescription(
                        mediaLabel, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"
                ),
                new ThemeDescription(
                        privacyTextView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"
                ),
                new ThemeDescription(
                        shareToLabel, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"
                ),
                new ThemeDescription(
                        privacyIcon, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "moment_sendItemTextColor"
                )
        };
    }

    @Keep private class MomentDraft {
        String                              alList;
        String                              content;
        int                                 duration;
        ArrayList<String>                   files;
        ShareGameData           gameData;
        ArrayList<Integer>                  ids;
        MomentLocationActivity.LocationInfo location;
        String                              notList;
        String                              permissionText;
        int                                 sendType;
        String                              url;
        byte[]                              waveByte;
        int                                 statePrivacy = 1;
    }
}
