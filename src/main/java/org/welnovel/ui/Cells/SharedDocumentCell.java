/*
 * A list row that shows one file, gallery photo or video, or message document as an icon or
 * thumbnail, a title, a subtitle and an optional checkbox and divider. Content arrives through
 * setItem, which picks bindFileItem, bindMediaEntry or setMessage by the object's runtime type;
 * setFileInfo fills the row directly from strings. Only setMessage stores a MessageObject, and the
 * download callbacks and the fileDidLoad notification act only when their file name equals that
 * message's attach file name. The hasExtension flag is shared state: getFileIconRes writes it and
 * the bind methods read it to decide whether to show the extension label. Observers are added in
 * onAttachedToWindow and removed in onDetachedFromWindow.
 */
package org.welnovel.ui.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.io.File;
import java.util.Date;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLoader2;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.audioinfo.AudioInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.RadialProgressView;

/**
 * Each instance both draws its row and receives FileLoader2 download events and NotificationCenter
 * events, so the load and playback state it shows belongs to whatever message it currently holds.
 */
public class SharedDocumentCell extends FrameLayout implements FileLoader2.FileDownloadListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Checkbox layout chosen once in the constructor: TYPE_PLAIN creates no checkbox,
     * TYPE_CHECKBOX_START overlays one on the icon's bottom corner, and TYPE_CHECKBOX_END wraps
     * one in a 60dp frame added to the row ahead of the icon.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_CHECKBOX_START = 1;
    public static final int TYPE_CHECKBOX_END = 2;

    private ImageView iconView;
    public BackupImageView thumbView;
    private TextView extensionView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView sizeView;
    private RadialProgressView progressView;
    private ImageView playIconView;
    /**
     * music背景
     */
    private View playBackground;
    private TextView extraTextView;

    /**
     * Non-null only for TYPE_CHECKBOX_END; the bind methods test it to tell that layout apart from
     * TYPE_CHECKBOX_START.
     */
    private FrameLayout checkBoxFrame;
    /**
     * Created for both checkbox types and left null for TYPE_PLAIN.
     */
    private GeneralCheckBox checkBox;

    private int itemPosition;
    private boolean isMusicList;
    /**
     * Read by onDraw and onMeasure: when true, the row gains one extra pixel of height and a line
     * is drawn in it.
     */
    private boolean hasDivider;
    private int checkBoxType;
    /**
     * Written as a side effect of getFileIconRes and read afterwards to decide whether the
     * extension label is shown, so it reflects whichever call ran last.
     */
    private boolean hasExtension;
    /**
     * Both flags are cleared by setMessage. fileMissing is set only by updateDownloadState's
     * no-media branch; downloadPending is set by setDownloadPending and gates onDownloadFailed.
     */
    private boolean fileMissing;
    private boolean downloadPending;
    /**
     * Row index into Theme.fileStatesDrawable, either 0 or 1; it persists between calls because
     * getIconDrawable leaves it unchanged in one case.
     */
    private int playingState;

    private MessageObject messageObject;

    /**
     * Captured at construction; every FileLoader2 and NotificationCenter call in this cell uses
     * this account, even if the selected account changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Colour palette for generic documents, indexed modulo its length in getFileIconRes.
     */
    private int[] docIconResIds = {R.drawable.media_doc_blue, R.drawable.media_doc_green, R.drawable.media_doc_red, R.drawable.media_doc_yellow};
    /**
     * Used as the row's background; setOverlayAlpha changes its alpha and setMessageInSelectMode
     * sets it to 0.
     */
    private ColorDrawable selectionOverlay = new ColorDrawable(0xaa0000ff);
    float contentAlpha = 1.0f;

    /**
     * Tag from FileLoader2, handed back through getObserverTag to identify this listener.
     */
    private int observerGuid;
    /**
     * 1 gives the fixed music icon, 2 the generic file icon, and 0 picks an icon from the file
     * name and allows the extension label.
     */
    private int iconType;

    /**
     * Defaults to a TYPE_CHECKBOX_START row with name-based icons and the non-music layout.
     */
    public SharedDocumentCell(Context context) {
        this(context, TYPE_CHECKBOX_START, 0, false);
    }

    public SharedDocumentCell(Context context, int type) {
        this(context, type, 0, false);
    }

    /**
     * Picks the play-state drawable for the bound message. If MediaController is playing this
     * message's id, a paused player gives state 0 and an active one gives state 1; if neither
     * check matches, the previous playingState is kept. Any other message gives 0. The drawable is
     * then tinted with the themed colour before being returned. Callers must have set
     * messageObject first, since its id is read without a null check.
     */
    private Drawable getIconDrawable() {
        Drawable iconDrawable;
        MessageObject playing = MediaController.getInstance().getPlayingMessageObject();
        if (playing != null && playing.getId() == messageObject.getId()) {
            if (MediaController.getInstance().isMessagePaused()) {
                playingState = 0;
            } else if (MediaController.getInstance().isPlayingMessage(messageObject)) {
                playingState = 1;
            }
        } else {
            playingState = 0;
        }
        iconDrawable = Theme.fileStatesDrawable[playingState][0];
        Theme.setCombinedDrawableColor(iconDrawable, Theme.getColor("key_day007ee5_nightd2d2d2"), false);
        return iconDrawable;
    }

    /**
     * Builds the whole view tree once: a horizontal row holding an optional end-type checkbox
     * frame, a 40dp icon frame, and a weighted text column. Music-list rows add a centred play
     * icon and a rounded backdrop to the icon frame plus a size label in the title row; other rows
     * add a small play icon before the subtitle.
     */
    public SharedDocumentCell(Context context, int type, int iconTypeResID, boolean isMusicList) {
        super(context);

        checkBoxType = type;
        iconType = iconTypeResID;
        this.isMusicList = isMusicList;

        // The tag is generated before any view exists, so getObserverTag is valid as soon as the
        // constructor returns.
        observerGuid = FileLoader2.getInstance(currentAccount).generateObserverTag();
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rowLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Added to the row before the icon frame, so the checkbox comes first in the horizontal
        // order.
        if (type == TYPE_CHECKBOX_END) {
            checkBoxFrame = new FrameLayout(context);
            checkBox = new GeneralCheckBox(context);
            checkBoxFrame.addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.CENTER));
            checkBoxFrame.setVisibility(GONE);
            rowLayout.addView(checkBoxFrame, LayoutHelper.createLinear(60, 60));
        }

        FrameLayout frameLayout = new FrameLayout(context);
        boolean isRTL = LocaleController.isRTL;
        // The icon frame gets a 20dp start margin except for TYPE_CHECKBOX_END, whose checkbox
        // frame already takes that space.
        rowLayout.addView(frameLayout, LayoutHelper.createLinear(40, 40, Gravity.CENTER_VERTICAL | (isRTL ? Gravity.END : Gravity.START), type == 2 ? 0 : 20, 0, 0, 0));

        iconView = new ImageView(context);
        frameLayout.addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));

        extensionView = new TextView(context);

        thumbView = new BackupImageView(context);
        // Once the thumbnail image receiver has an image, the generic icon and extension label are
        // hidden so they don't show under it; when the image is cleared they become visible again.
        thumbView.getImageReceiver().setStateListener(new ImageReceiver.StateListener() {
            @Override
            public void onStateChanged(ImageReceiver imageReceiver, boolean set, boolean thumb) {
                extensionView.setVisibility(set ? INVISIBLE : VISIBLE);
                iconView.setVisibility(set ? INVISIBLE : VISIBLE);
            }
        });
        // Music-list rows stack a themed play icon and a 44dp rounded backdrop over the 40dp icon.
        if (isMusicList) {
            playIconView = new ImageView(context);
            playIconView.setColorFilter(Theme.getColor("key_docoment_cell_music_control_icon_color"));
            frameLayout.addView(playIconView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            playBackground = new View(context) {
                private Paint paint;
                private RectF rect = new RectF();

                {
                    paint = new Paint();
                    // A translucent fill, drawn in onDraw as a rounded rectangle covering the
                    // view's measured size with 10dp corner radii.
                    paint.setColor(0x4c323233);
                    paint.setAntiAlias(true);
                }

                @Override
                protected void onDraw(Canvas canvas) {
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = getMeasuredWidth();
                    rect.bottom = getMeasuredHeight();
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(10), AndroidUtilities.dp(10), paint);
                }
            };
            // Starts hidden; updateDownloadState hides it again whenever no media is bound.
            playBackground.setVisibility(View.GONE);
            frameLayout.addView(playBackground, LayoutHelper.createFrame(44, 44, Gravity.CENTER));
        }

        // The start-type checkbox sits in the icon's bottom corner, on the opposite side in RTL,
        // and stays invisible until a bind method or setChecked shows it.
        if (type == TYPE_CHECKBOX_START) {
            checkBox = new GeneralCheckBox(context);
            checkBox.setVisibility(INVISIBLE);
            frameLayout.addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.BOTTOM | (isRTL ? Gravity.START : Gravity.END)));
        }

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take all the space left between the icon
        // and the row end, with 8dp on each side.
        rowLayout.addView(textColumn, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

        {
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            textColumn.addView(titleRow, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            titleView = new TextView(context);
            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            titleRow.addView(titleView, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f));
            // Only music lists get a size label beside the title; it starts gone and the bind
            // methods make it visible.
            if (isMusicList) {
                sizeView = new TextView(context);
                sizeView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                sizeView.setMaxLines(1);
                sizeView.setVisibility(View.GONE);
                titleRow.addView(sizeView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 8, 0));
            }
        }

        LinearLayout subtitleRow = new LinearLayout(context);
        subtitleRow.setOrientation(LinearLayout.HORIZONTAL);
        textColumn.addView(subtitleRow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 5, 0, 0));

        // Non-music rows put a hidden play icon in front of the subtitle, tinted with MULTIPLY and
        // padded 8dp on its end side.
        if (!isMusicList) {
            playIconView = new ImageView(context);
            playIconView.setVisibility(GONE);
            playIconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("sharedMedia_startStopLoadIcon"), PorterDuff.Mode.MULTIPLY));
            playIconView.setPadding(0, 0, AndroidUtilities.dp(8), 0);
            subtitleRow.addView(playIconView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        subtitleRow.addView(subtitleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.END : Gravity.START)));

        // Created here and driven by the download and playback callbacks through setProgress.
        progressView = new RadialProgressView(context);

        // The selection overlay becomes the row's background, so setOverlayAlpha tints the whole
        // row.
        rowLayout.setBackgroundDrawable(selectionOverlay);
    }

    /**
     * Returns a drawable resource for a file. iconType 1 and 2 return fixed icons. Otherwise the
     * name is matched against known extensions, and hasExtension records whether a dedicated icon
     * was chosen. For the extensions in the first four groups, and for any unmatched name, a
     * colour from docIconResIds is returned, which sets hasExtension to false so the caller shows
     * the extension as text.
     */
    private int getFileIconRes(String name, String ext) {
        if (iconType == 1) {
            return R.drawable.img_music_default;
        } else if (iconType == 2) {
            return R.drawable.icon_file_other;
        } else {
            // An empty or null name returns the first palette colour and leaves hasExtension as it
            // was.
            if (name == null || name.length() == 0) {
                return docIconResIds[0];
            }
            // Assumed true here; it stays true only when one of the dedicated-icon branches
            // returns early.
            hasExtension = true;
            int idx = -1;
            // Matching uses contains rather than a suffix test and the first hit wins, so
            // "a.zip.pdf" matches ".zip" and gets palette index 3, not the PDF icon.
            if (name.contains(".psd")) {
                idx = 0;
            } else if (name.contains(".csv")) {
                idx = 1;
            } else if (name.contains(".key")) {
                idx = 2;
            } else if (name.contains(".zip") || name.contains(".rar") || name.contains(".ai") || name.contains(".mp3") || name.contains(".mov") || name.contains(".avi")) {
                idx = 3;
            } else if (name.contains(".txt")) {
                return R.drawable.icon_group_info_shared_file_txt;
            } else if (name.contains(".pdf")) {
                return R.drawable.icon_group_info_shared_file_pdf;
            } else if (name.contains(".doc")) {
                return R.drawable.icon_group_info_shared_file_word;
            } else if (name.contains(".ppt")) {
                return R.drawable.icon_group_info_shared_file_ppt;
            } else if (name.contains(".xls")) {
                return R.drawable.icon_group_info_shared_file_xlxs;
            }
            hasExtension = false;
            if (idx == -1) {
                // The fallback picks a colour from the first character after the last dot, or from
                // the name's first character if there is no extension. For example, "report.odt"
                // gives 'o' (111), and 111 % 4 = 3 selects the fourth palette entry.
                int idx2 = name.lastIndexOf(".");
                String ext2 = idx2 == -1 ? "" : name.substring(idx2 + 1);
                if (ext2.length() != 0) {
                    idx = ext2.charAt(0) % docIconResIds.length;
                } else {
                    idx = name.charAt(0) % docIconResIds.length;
                }
            }
            return docIconResIds[idx];
        }
    }

    /**
     * Compares a loader file name with the bound message document's attach file name; with no
     * message bound, no event matches.
     */
    private boolean isCurrentFile(String location) {
        String fileName;
        if (messageObject != null) {
            fileName = FileLoader.getAttachFileName(messageObject.getDocument());
        } else {
            return false;
        }
        return location.equals(fileName);
    }

    protected boolean canSelectMessage(MessageObject messageObject) {
        return false;
    }

    /**
     * Binds a file entry. It sets the checkbox visibility for select mode, stores the divider
     * flag, sets the title and icon, and fills the subtitle with size and date, or, in music
     * lists, with size and artist read from the audio file's tags.
     */
    private void bindFileItem(boolean isMultiPhotoSelectMode, MediaController.AlbumEntry albumEntry, boolean needDivider) {
        if (isMultiPhotoSelectMode) {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(VISIBLE);
                // For TYPE_CHECKBOX_END the checkbox frame replaces the row's 20dp start padding;
                // for the start type only the checkbox visibility changes.
                setPadding(AndroidUtilities.dp(isMusicList ? 0 : 0), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(VISIBLE);
            }
        } else {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(GONE);
                setPadding(AndroidUtilities.dp(isMusicList ? 20 : 20), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(GONE);
            }
        }

        hasDivider = needDivider;
        // Skipping onDraw when there is no divider is valid because onDraw only draws the divider
        // and sets the icon bounds.
        setWillNotDraw(!needDivider);

        String name = albumEntry.getName();
        titleView.setText(name);
        iconView.setVisibility(VISIBLE);
        // This call sets hasExtension, which the label check at the end of this method depends on,
        // so it must run before that check.
        iconView.setImageResource(getFileIconRes(name, albumEntry.mimeType));
        if (!isMusicList) {
            // The entry's date is multiplied by 1000L to get milliseconds for Date; the long
            // literal keeps the product out of int range, so 90 seconds becomes 90000 ms.
            subtitleView.setText(String.format("%s, %s", AndroidUtilities.formatFileSize(albumEntry.size), LocaleController.formatString("formatDateAtTime", R.string.formatDateAtTime,
                    LocaleController.getInstance().dateFormatter.format(new Date(albumEntry.date * 1000L)),
                    LocaleController.getInstance().timeFormatter.format(new Date(albumEntry.date * 1000L)))));
        } else if (isMusicList) {
            // If the audio file has no readable artist, the subtitle is not updated and keeps
            // whatever text the row had before.
            sizeView.setVisibility(VISIBLE);
            sizeView.setText(AndroidUtilities.formatFileSize(albumEntry.size));
            String path = albumEntry.path;
            AudioInfo info = AudioInfo.getAudioInfo(new File(path));
            if (info != null && info.getArtist() != null) {
                subtitleView.setText(info.getArtist());
            }
        }

        // Extension label example: for "notes.odt" with no dedicated icon, the label shows "odt";
        // for a name with no dot it shows an empty string.
        if (iconType == 0 && !hasExtension) {
            extensionView.setVisibility(VISIBLE);
            int idx = name.lastIndexOf(".");
            String ext = idx == -1 ? "" : name.substring(idx + 1);
            extensionView.setText(ext.toLowerCase());
        } else {
            extensionView.setVisibility(GONE);
        }
    }

    /**
     * Binds a gallery photo or video: checkbox visibility, divider, title, size and date subtitle,
     * and a thumbnail loaded from the media store ids.
     */
    private void bindMediaEntry(boolean isMultiPhotoSelectMode, MediaController.PhotoEntry photoEntry, boolean needDivider) {
        if (isMultiPhotoSelectMode) {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(VISIBLE);
                setPadding(AndroidUtilities.dp(isMusicList ? 0 : 0), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(VISIBLE);
            }
        } else {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(GONE);
                setPadding(AndroidUtilities.dp(isMusicList ? 20 : 20), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(GONE);
            }
        }

        hasDivider = needDivider;
        setWillNotDraw(!needDivider);

        String name = photoEntry.getName();
        titleView.setText(name);
        iconView.setVisibility(VISIBLE);

        // This check runs before getFileIconRes is called further down in this method, so it uses
        // hasExtension as left by the row's previous binding.
        if (iconType == 0 && !hasExtension) {
            extensionView.setVisibility(VISIBLE);
            int idx = name.lastIndexOf(".");
            String ext = idx == -1 ? "" : name.substring(idx + 1);
            extensionView.setText(ext.toLowerCase());
        } else {
            extensionView.setVisibility(GONE);
        }

        subtitleView.setText(String.format("%s, %s", AndroidUtilities.formatFileSize(photoEntry.size), LocaleController.formatString("formatDateAtTime", R.string.formatDateAtTime,
                LocaleController.getInstance().dateFormatter.format(new Date(photoEntry.dateTaken * 1000L)),
                LocaleController.getInstance().timeFormatter.format(new Date(photoEntry.dateTaken * 1000L)))));

        // The name-based file icon serves as the placeholder while the thumbnail loads.
        Drawable thumb = thumbView.getResources().getDrawable(getFileIconRes(name, null));
        // Videos use the vthumb scheme and photos the thumb scheme, both keyed by bucket and image
        // id, with a 60_60 size filter.
        if (photoEntry.isVideo) {
            thumbView.setImagePath("vthumb://" + photoEntry.bucketId + ":" + photoEntry.imageId, "60_60", thumb);
        } else {
            thumbView.setImagePath("thumb://" + photoEntry.bucketId + ":" + photoEntry.imageId, "60_60", thumb);
        }
    }

    /**
     * Shows "0KB of total" for the bound document, the starting text before any download progress
     * arrives; music lists keep their artist subtitle. A message must be bound first.
     */
    public void updateSizeText() {
        TLRPC.Document document = messageObject.getDocument();
        int size = document.size;
        if (!isMusicList) {
            subtitleView.setText(LocaleController.formatString("LoadingOf", R.string.LoadingOf, "0KB", AndroidUtilities.formatFileSize(size)));
        }
    }

    /**
     * With a media message bound, this only refreshes the play-state icon. Otherwise it marks the
     * file missing, clears the pending flag, resets and hides the progress and play views, and
     * stops listening to FileLoader2. It ends with invalidate so the row redraws.
     */
    public void updateDownloadState() {
        if (messageObject != null && messageObject.messageOwner.media != null) {
            iconView.setImageDrawable(getIconDrawable());
        } else {
            downloadPending = false;
            fileMissing = true;
            progressView.setVisibility(INVISIBLE);
            progressView.setProgress(0, false);
            playIconView.setVisibility(GONE);
            if (isMusicList && playBackground != null) {
                playBackground.setVisibility(View.GONE);
            }
            FileLoader2.getInstance(currentAccount).removeLoadingFileObserver(this);
        }
        invalidate();
    }

    /**
     * Upload progress is ignored; this row only tracks downloads.
     */
    @Override
    public void onUploadProgress(String fileName, float progress, boolean isEncrypted) {
    }

    @Override
    public int getObserverTag() {
        return observerGuid;
    }

    /**
     * On completion of this row's file, the fileDidLoad observer is removed so
     * didReceivedNotification doesn't repeat the same update. Progress is set to full, the
     * subtitle goes back to size and date, and for music the embedded cover is read from the
     * downloaded file; a file without tags clears the thumbnail.
     */
    @Override
    public void onDownloadSuccess(String fileName) {
        if (isCurrentFile(fileName)) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileDidLoad);
            progressView.setProgress(1, true);
            updateDownloadState();
            long date = messageObject.messageOwner.date * 1000L;
            if (!isMusicList) {
                subtitleView.setText(String.format("%s, %s", AndroidUtilities.formatFileSize(messageObject.getDocument().size), LocaleController.formatString("formatDateAtTime", R.string.formatDateAtTime,
                        LocaleController.getInstance().dateFormatter.format(new Date(date)),
                        LocaleController.getInstance().timeFormatter.format(new Date(date)))));
            }
            if (messageObject.isMusic()) {
                File file = FileLoader.getPathToMessage(messageObject.messageOwner);
                if (file != null) {
                    if (file.exists()) {
                        AudioInfo info = AudioInfo.getAudioInfo(file);
                        thumbView.setImageBitmap(info == null ? null : info.getCover());
                    }
                }
            }
        }
    }

    public MessageObject getMessage() {
        return messageObject;
    }

    /**
     * Only reacts when this row started the download through setDownloadPending; it then restores
     * the size and date subtitle in place of the loading text.
     */
    @Override
    public void onDownloadFailed(String fileName, boolean canceled) {
        if (isCurrentFile(fileName) && downloadPending) {
            updateDownloadState();
            long date = messageObject.messageOwner.date * 1000L;
            if (!isMusicList) {
                subtitleView.setText(String.format("%s, %s", AndroidUtilities.formatFileSize(messageObject.getDocument().size), LocaleController.formatString("formatDateAtTime", R.string.formatDateAtTime,
                        LocaleController.getInstance().dateFormatter.format(new Date(date)),
                        LocaleController.getInstance().timeFormatter.format(new Date(date)))));
            }
        }
    }

    /**
     * Progress values are fractions from 0 to 1. The first event while the progress view is not
     * visible triggers updateDownloadState before the value is applied.
     */
    @Override
    public void onDownloadProgress(String fileName, float progress) {
        if (isCurrentFile(fileName)) {
            if (progressView.getVisibility() != VISIBLE) {
                updateDownloadState();
            }
            progressView.setProgress(progress, true);
            if (!isMusicList) {
                int size = messageObject.getDocument().size;
                // Loaded bytes are estimated as size times progress: a 2,000,000-byte file at 0.25
                // shows 500,000 bytes formatted against the detailed total.
                subtitleView.setText(LocaleController.formatString("LoadingOf", R.string.LoadingOf, AndroidUtilities.formatFileSize((long) (size * progress)), AndroidUtilities.formatFileSizeDetailed(size, false, false)));
            }
        }
    }

    /**
     * False for TYPE_PLAIN rows, which have no checkbox.
     */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public boolean isFileMissing() {
        return fileMissing;
    }

    public boolean isDownloadPending() {
        return downloadPending;
    }

    /** The tap that started this file's download: the row shows it loading until it is done. */
    public void setDownloadPending() {
        downloadPending = true;
    }

    /**
     * Only fileDidLoad is registered here; it is paired with the removal in onDetachedFromWindow
     * so a recycled or detached row stops receiving events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.fileDidLoad);
    }

    /**
     * Also drops the FileLoader2 listener, so download callbacks don't reach a row that is no
     * longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileDidLoad);
        FileLoader2.getInstance(currentAccount).removeLoadingFileObserver(this);
    }

    /**
     * The divider starts 72dp from the left, past the icon area, and runs to the right padding on
     * the last pixel row, which onMeasure reserves. The icon drawable's bounds are forced to 30dp
     * square on each draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (hasDivider) {
            canvas.drawLine(AndroidUtilities.dp((isMusicList ? 72 : 72)), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
        if (iconView.getDrawable() != null) {
            iconView.getDrawable().setBounds(0, 0, AndroidUtilities.dp(isMusicList ? 30 : 30), AndroidUtilities.dp(isMusicList ? 30 : 30));
        }
    }

    /**
     * Width is taken exactly from the parent; height is fixed at 60dp plus one pixel when a
     * divider is shown, for example 120 + 1 = 121 px at density 2.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(isMusicList ? 60 : 60) + (hasDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /**
     * Changes the alpha of the background overlay; setMessageInSelectMode sets it back to 0 on
     * each bind.
     */
    public void setOverlayAlpha(int alpha) {
        selectionOverlay.setAlpha(alpha);
    }

    /**
     * The listener goes on the checkbox frame for the end type, on the checkbox itself for the
     * start type, and is ignored for TYPE_PLAIN.
     */
    public void setCheckClickListener(OnClickListener clickListener) {
        if (checkBoxFrame != null) {
            checkBoxFrame.setClickable(true);
            checkBoxFrame.setOnClickListener(clickListener);
        } else if (checkBox != null) {
            checkBox.setClickable(true);
            checkBox.setOnClickListener(clickListener);
        }
    }

    /**
     * For the start type, the overlaid checkbox is shown only while checked; the end type keeps
     * its frame visibility as set by the bind methods.
     */
    public void setChecked(boolean checked, boolean animated) {
        if (checkBoxType == TYPE_CHECKBOX_START) {
            if (checked) {
                checkBox.setVisibility(VISIBLE);
            } else {
                checkBox.setVisibility(GONE);
            }
        }
        checkBox.setChecked(checked, animated);
    }

    /**
     * Dispatches on the item's runtime type; an audio entry is bound through its wrapped message,
     * and null or any unrecognised object clears the row through setMessage(null).
     */
    public void setItem(boolean isMultiPhotoSelectMode, Object obj, boolean needDivider) {
        if (obj instanceof MediaController.AudioEntry) {
            setMessageInSelectMode(isMultiPhotoSelectMode, ((MediaController.AudioEntry) obj).messageObject, needDivider);
        } else if (obj instanceof MediaController.AlbumEntry) {
            bindFileItem(isMultiPhotoSelectMode, (MediaController.AlbumEntry) obj, needDivider);
        } else if (obj instanceof MessageObject) {
            setMessageInSelectMode(isMultiPhotoSelectMode, (MessageObject) obj, needDivider);
        } else if(obj instanceof MediaController.PhotoEntry){
            bindMediaEntry(isMultiPhotoSelectMode, (MediaController.PhotoEntry) obj, needDivider);
        }else {
            setMessage(null, needDivider);
        }
    }

    /**
     * Binds a message, or clears the row when the message or its document is null. Both flags are
     * reset first so the previous item's download state doesn't carry over; the method ends by
     * resetting progress and calling updateDownloadState, which checks whether media is present.
     */
    @SuppressLint("SetTextI18n")
    public void setMessage(MessageObject message, boolean divider) {
        hasDivider = divider;
        messageObject = message;
        fileMissing = false;
        downloadPending = false;

        if (message != null && message.getDocument() != null) {
            int duration = 0;
            String name = null;
            if (message.isMusic()) {
                TLRPC.Document document;
                // For type 0 messages the audio document is taken from the web page preview
                // instead of the message media.
                if (message.type == 0) {
                    document = message.messageOwner.media.webpage.document;
                } else {
                    document = message.messageOwner.media.document;
                }
                // The music title and duration are used only when the document has a filename
                // attribute; otherwise the title falls back to the file name below.
                for (int a = 0; a < document.attributes.size(); a++) {
                    TLRPC.DocumentAttribute attribute = document.attributes.get(a);
                    if (attribute instanceof TLRPC.DocumentAttributeFilename) {
                        name = message.getMusicTitle();
                        duration = message.getDuration();
                    }
                }
            }

            final String fileName = FileLoader.getDocumentFileName(message.getDocument());
            name = name != null ? name : fileName;
            titleView.setText(name);
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(getIconDrawable());

            // Unlike the other bind methods, this one doesn't call getFileIconRes, so hasExtension
            // here is whatever the last call on this row left.
            if (iconType == 0 && !hasExtension) {
                extensionView.setVisibility(VISIBLE);
                int idx = fileName.lastIndexOf(".");
                String ext = idx == -1 ? "" : fileName.substring(idx + 1);
                extensionView.setText(ext.toLowerCase());
            } else {
                extensionView.setVisibility(GONE);
            }

            // Music rows read the cover from the local file only if it already exists; other
            // documents use the server thumbnail unless it is empty or missing, and otherwise the
            // thumbnail is cleared.
            if (message.isMusic()) {
                File file = FileLoader.getPathToMessageFile(messageObject.messageOwner, false);
                if (file != null) {
                    if (file.exists()) {
                        AudioInfo info = AudioInfo.getAudioInfo(file);
                        thumbView.setImageBitmap(info != null ? info.getCover() : null);
                    }
                }
            } else if (!(message.getDocument().thumb instanceof TLRPC.TL_photoSizeEmpty) && message.getDocument().thumb != null) {
                thumbView.setImageWithThumb(message.getDocument().thumb.location, "40_40", null);
            } else {
                thumbView.setImageBitmap(null);
            }


            long date = message.messageOwner.date * 1000L;
            if (!isMusicList) {
                // Duration is shown as minutes and zero-padded seconds: 125 seconds gives "2:05".
                // Non-music documents keep duration 0 and show "0:00".
                subtitleView.setText(String.format("%d:%02d . %s", duration / 60, duration % 60, LocaleController.getInstance().shortDateFormatter.format(new Date(date)) + " " + LocaleController.getInstance().timeFormatter.format(new Date(date))));
            } else {
                sizeView.setVisibility(VISIBLE);
                sizeView.setText(AndroidUtilities.formatFileSize(message.getDocument().size));
                subtitleView.setText("" + message.getMusicAuthor());
            }
        } else {
            // The cleared state hides the thumbnail, so the image state listener shows the generic
            // icon again.
            titleView.setText("");
            subtitleView.setText("");
            iconView.setVisibility(VISIBLE);

            if (iconType == 0 && !hasExtension) {
                extensionView.setText("");
                extensionView.setVisibility(VISIBLE);
            } else {
                extensionView.setVisibility(GONE);
            }

            thumbView.setVisibility(INVISIBLE);
            thumbView.setImageBitmap(null);
        }
        // Drawing is enabled for every message binding, not only when a divider is requested,
        // unlike the other bind methods.
        setWillNotDraw(false);
        progressView.setProgress(0, false);
        updateDownloadState();
    }

    /**
     * Resets the overlay tint, sets the checkbox visibility for select mode, then binds the
     * message through setMessage.
     */
    public void setMessageInSelectMode(boolean isSelectMode, MessageObject messageObject, boolean divider) {
        selectionOverlay.setAlpha(0);
        if (isSelectMode) {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(VISIBLE);
                setPadding(AndroidUtilities.dp(isMusicList ? 0 : 0), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(VISIBLE);
            }
        } else {
            if (checkBoxFrame != null) {
                checkBoxFrame.setVisibility(GONE);
                setPadding(AndroidUtilities.dp(isMusicList ? 20 : 20), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                checkBox.setVisibility(GONE);
            }
        }
        setMessage(messageObject, divider);
    }

    /**
     * Only invalidates when the value actually changes.
     */
    public void setContentAlpha(float alpha) {
        if (contentAlpha != alpha) {
            contentAlpha = alpha;
            invalidate();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.fileDidLoad) {
            // The first argument is turned into a string and matched against the bound document's
            // file name.
            String location = String.valueOf(args[0]);
            if (isCurrentFile(location)) {
                updateDownloadState();

                long date = messageObject.messageOwner.date * 1000L;
                if (!isMusicList) {
                    subtitleView.setText(String.format("%s, %s", AndroidUtilities.formatFileSize(messageObject.getDocument().size), LocaleController.formatString("formatDateAtTime", R.string.formatDateAtTime,
                            LocaleController.getInstance().dateFormatter.format(new Date(date)),
                            LocaleController.getInstance().timeFormatter.format(new Date(date)))));
                }
            }
        } else if (id == NotificationCenter.messagePlayingDidStart) {
            MessageObject playing = (MessageObject) args[0];
        } else if (id == NotificationCenter.messagePlayingPlayStateChanged) {
            if (messageObject != null) {
                int mid = (Integer) args[0];
                if (messageObject.getId() == mid) {
                }
            }
        } else if (id == NotificationCenter.messagePlayingProgressDidChanged) {
            // Playback progress of the bound message is mirrored into the progress view without
            // animation.
            if (messageObject != null) {
                int mid = (Integer) args[0];
                if (messageObject.getId() == mid) {
                    MessageObject playing = MediaController.getInstance().getPlayingMessageObject();
                    if (playing != null) {
                        progressView.setProgress(playing.audioProgress, false);
                    }
                }
            }
        } else if (id == NotificationCenter.messagePlayingDidReset) {
            // When playback of this message resets, the play-state icon is refreshed and progress
            // goes back to zero.
            if (messageObject != null) {
                int mid = (Integer) args[0];
                if (messageObject.getId() == mid) {
                    updateDownloadState();
                    progressView.setProgress(0, false);
                }
            }
        }
    }

    /**
     * Fills the row from plain strings. With thumbResId 0 the icon is chosen from the file name;
     * otherwise the icon is hidden and a circular themed placeholder built from that resource
     * becomes the thumbnail.
     */
    public void setFileInfo(String filename, String size, String type, String thumb, int thumbResId) {
        titleView.setText(filename);
        subtitleView.setText(size);
        if (thumbResId == 0) {
            iconView.setImageResource(getFileIconRes(filename, type));
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(INVISIBLE);
        }

        // The type string is shown as the extension label only when getFileIconRes found no
        // dedicated icon; with a non-zero thumbResId the flag comes from an earlier call.
        if (type != null && !hasExtension) {
            extensionView.setVisibility(VISIBLE);
            extensionView.setText(type);
        } else {
            extensionView.setVisibility(INVISIBLE);
        }

        // A thumbnail path takes precedence over thumbResId; with neither, the thumbnail is
        // cleared and hidden.
        if (thumb != null || thumbResId != 0) {
            if (thumb != null) {
                thumbView.setImagePath(thumb, "40_40", null);
            } else {
                Drawable placeholderDrawable = Theme.createCircleIconDrawable(AndroidUtilities.dp(40), 0, thumbResId);
                Theme.setCombinedDrawableColor(placeholderDrawable, Theme.getColor("files_folderIconBackground"), false);
                Theme.setCombinedDrawableColor(placeholderDrawable, Theme.getColor("files_folderIcon"), true);
                thumbView.setImageDrawable2(placeholderDrawable);
            }
            thumbView.setVisibility(VISIBLE);
        } else {
            thumbView.setImageBitmap(null);
            thumbView.setVisibility(INVISIBLE);
        }
    }
}
