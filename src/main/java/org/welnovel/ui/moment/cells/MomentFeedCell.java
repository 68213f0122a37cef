/*
 * Lays out one row of the moments feed: an optional year header above a row whose left column
 * holds a date and location and whose right side stacks text, link, media and link-preview views.
 * A binder first calls setViewType, which hides everything and shows the group for the row kind.
 * It then fills the row through bindContent, bindFiles, bindUrl or bindUrlWithFile and the text
 * setters; some setters only hide views, so the order of calls matters. Thumbnails come from
 * MomentsProtoController downloads whose callbacks write into the image views, and a string tag on
 * the thumbnail lets a late download be dropped. Taps on the content area go to the
 * MomentCellDelegate.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.Emoji;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.EmojiTextView;
import org.welnovel.ui.moment.componets.SpannableTextView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.view.likeView.MomentMediaView;

@SuppressWarnings("ALL")
public class MomentFeedCell extends LinearLayout {

    /**
     * Vertical link block (label above a thumbnail and text); shown by setViewType case 5 and also
     * by every bindContent call.
     */
    private final LinearLayout linkContainer;
    /**
     * Parent of the text, media and link blocks; its click is the one routed to onMomentClick.
     */
    private final FrameLayout contentFrame;
    /**
     * Holds the media strip, summary, photo count and time; only view types 1 to 3 show it.
     */
    private final FrameLayout mediaFrame;
    private final ConstraintLayout urlLayout;
    private final BackupImageView thumbnailImage;
    private final EmojiTextView summaryText;
    private final EmojiTextView contentText;
    private final TextView photoCountText;

    private final SpannableTextView dateView;
    private final TextView linkText;
    private final TextView linkLabel;
    private final TextView yearView;
    private TextView locationView;

    private TextView timeText;

    /**
     * Media strip; its click callback reports a position that updateMediaImage turns into an image
     * view for the delegate.
     */
    private final MomentMediaView likeView;

    /**
     * Receives row taps and image-update requests; while it is null, row taps are ignored.
     */
    private MomentCellDelegate delegate;
    private Context context;
    /**
     * Record identifier returned by the overridden getTag.
     */
    private String tag;

    public interface MomentCellDelegate {
        void onMomentClick();

        void onImageUpdate(BackupImageView imageView, String moment_id);
    }

    public MomentFeedCell(@NonNull Context context) {
        super(context);

        this.context = context;

        setOrientation(VERTICAL);

        // The year header sits above the row in this vertical layout and stays hidden until
        // setYearVisible(true).
        yearView = new TextView(this.context);
        yearView.setTextSize(24);
        yearView.setTextColor(Theme.getColor("moment_blackTextColor"));
        addView(yearView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));
        yearView.setVisibility(GONE);

        ViewGroup rowContainer = new FrameLayout(context);
        addView(rowContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ViewGroup dateContainer = new FrameLayout(context);
        rowContainer.addView(dateContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 0f, 10, 0f, 10f));

        dateView = new SpannableTextView(context);
        dateContainer.addView(dateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 15, 0, 5, 0));
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(Theme.getColor("moment_blackTextColor"));
        dateView.setTextSize(12);

        locationView = new TextView(context);
        // Placed 30dp below the top of the date column so it sits under the date; limited to 70dp
        // wide and cut with an ellipsis on a single line.
        dateContainer.addView(locationView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 15f, 30f, 0f, 0f));
        locationView.setTextSize(10f);
        locationView.setSingleLine();
        locationView.setEllipsize(TextUtils.TruncateAt.END);
        locationView.setMaxWidth(AndroidUtilities.dpToPixels(70f));
        locationView.setTextColor(Theme.getColor(Theme.momentLocationTextColorKey));

        contentFrame = new FrameLayout(context);
        // The 92dp left margin reserves room for the date column, which shares this FrameLayout.
        rowContainer.addView(contentFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 92f, 10f, 11f, 10f));


        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        contentFrame.addView(textContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 0, 5, 0));


        contentText = new EmojiTextView(context);
        textContainer.addView(contentText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 0, 5, 0));
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        contentText.setTextColor(Theme.getColor("moment_contentTextColor"));
        // Two lines at most; setContentText turns newlines into spaces so line breaks in the post
        // don't use up those two lines.
        contentText.setMaxLines(2);
        contentText.setMinHeight(AndroidUtilities.dp(25));
        contentText.setPadding(
                0, AndroidUtilities.dp(2),
                0, AndroidUtilities.dp(2)
        );
        contentText.setTextSize(15);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setMaxEms(50);
        contentText.setBackgroundDrawable(Theme.createRoundRectDrawable(0, Theme.getColor("moment_albumBackgroundGray")));

        // Inflated with no parent, so its size and margins come from the createFrame call below
        // rather than the XML root; bindUrl and bindUrlWithFile look up its urlImageIv and
        // urlContentTv children.
        urlLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.viewstub_urlbody_list, null);
        urlLayout.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
        urlLayout.setVisibility(View.GONE);
        textContainer.addView(urlLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0f, 0f, 5f, 0f));


        mediaFrame = new FrameLayout(context);
        contentFrame.addView(mediaFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        likeView = new MomentMediaView(context);
        mediaFrame.addView(likeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // A media tap reports a position and moment id, which updateMediaImage passes on to the
        // delegate.
        likeView.setOnMediaClickListener((position, moment_id) -> {
            updateMediaImage(position, moment_id);
        });

        summaryText = new EmojiTextView(context);
        // Summary and photo count sit 87dp in, beside the media strip, with the count pinned to
        // the bottom.
        mediaFrame.addView(summaryText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 87f, 2f, 0f, 0f));
        summaryText.setMaxLines(3);
        summaryText.setTextColor(Theme.getColor("moment_contentTextColor"));
        summaryText.setEllipsize(TextUtils.TruncateAt.END);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));

        photoCountText = new TextView(context);
        mediaFrame.addView(photoCountText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 87f, 0f, 0f, 2f));
        photoCountText.setMaxLines(1);
        photoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px22));
        photoCountText.setTextColor(Theme.getColor("moment_contentTextColorGray"));

        linkContainer = new LinearLayout(context);
        linkContainer.setOrientation(LinearLayout.VERTICAL);
        contentFrame.addView(linkContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        linkLabel = new TextView(context);
        linkContainer.addView(linkLabel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0f, 0f, 0f, 7f));
        linkLabel.setMaxLines(1);
        linkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        linkLabel.setTextColor(Theme.getColor("moment_contentTextColor"));

        LinearLayout linkLayout = new LinearLayout(context);
        linkLayout.setOrientation(LinearLayout.HORIZONTAL);
        linkContainer.addView(linkLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        thumbnailImage = new BackupImageView(context);
        linkLayout.addView(thumbnailImage, LayoutHelper.createFrame(60, 60.0F, Gravity.LEFT, 0, 0, 10, 0));

        linkText = new TextView(context);
        linkLayout.addView(linkText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        linkText.setMaxLines(3);
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        linkText.setTextColor(Theme.getColor("moment_contentTextColor"));

        // Hidden here, and setViewType never shows it, so setTime only changes its text.
        timeText = new TextView(context);
        mediaFrame.addView(timeText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 2, 0));
        timeText.setMaxLines(1);
        timeText.setTextSize(10);
        timeText.setTextColor(0xffa8a8a8);
        timeText.setVisibility(View.GONE);

        contentFrame.setOnClickListener(this::handleFrameClick);
    }

    /**
     * Turns the media view's position into the matching image view for onImageUpdate: the media
     * view's no-position marker yields a null image view; any other position indexes
     * getImageViews(), so it must fall within the images last set through bindFiles.
     */
    private void updateMediaImage(int position, String moment_id) {
        if (position == MomentMediaView.Companion.getNoPosition())
            delegate.onImageUpdate(null, moment_id);
        else
            delegate.onImageUpdate((BackupImageView) likeView.getImageViews().get(position), moment_id);
    }

    private void handleFrameClick(View view) {
        if (delegate != null) {
            delegate.onMomentClick();
        }
    }

    /**
     * Limits the summary to one line; expandSummary restores the three lines set at construction.
     */
    public void collapseSummary() {
        if (summaryText != null) summaryText.setMaxLines(1);
    }

    /**
     * Replaces whatever count text bindFiles wrote.
     */
    public void setPhotoCount(String photoCount, int type) {
        photoCountText.setText(photoCount);
    }

    /**
     * A text of exactly "==" is shown as an empty date; any other text, empty included, is shown
     * as given. applyTextStyle runs in both cases, after the content changes, and visibility is
     * left alone.
     */
    public void setDateText(SpannableStringBuilder stringBuilder) {
        if (stringBuilder.toString().equals("==")) {
            dateView.setContent(new SpannableStringBuilder(""));
        } else {
            dateView.setContent(stringBuilder);
        }
        dateView.applyTextStyle();
    }

    /**
     * setLocation reads this visibility, so when both change, call this first.
     */
    public void setDateVisible(boolean visible) {
        dateView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDelegate(MomentCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Fills the link preview: sets the title, installs the click listener and loads the icon whose
     * download key is iconUrl and whose file name is iconUrl plus ".png". That name is never
     * empty, so only a null or empty iconUrl gives the placeholder image; otherwise the downloaded
     * file is shown with the "100_100" filter.
     */
    public void bindUrl(final String url, String title, final String iconUrl, OnClickListener onClickListener) {

        BackupImageView urlImageIv = urlLayout.findViewById(R.id.urlImageIv);
        urlImageIv.setRoundRadius(AndroidUtilities.dp(6f));

        TextView urlContent = urlLayout.findViewById(R.id.urlContentTv);

        urlLayout.setOnClickListener(onClickListener);

        MomentFileDM imgUrl = new MomentFileDM();
        imgUrl.setFileKey(iconUrl);
        imgUrl.setFileName(iconUrl + ".png");
        urlContent.setText(title);
        urlContent.setTextColor(Theme.getColor("moment_contentTextColor"));

        if (TextUtils.isEmpty(imgUrl.getFileKey()) || TextUtils.isEmpty(imgUrl.getFileName())) {
            urlImageIv.setImageResource2(R.drawable.img_url_empty);
        } else {
            // The download runs through the selected account's controller; errors are only
            // printed, and the image view keeps whatever it showed before.
            MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(imgUrl,
                    file -> {
                        loadThumbnail100(urlImageIv, file);
                        return null;
                    },
                    throwable -> {
                        throwable.printStackTrace();
                        return null;
                    },
                    progress -> progressIgnoredFull(progress),
                    0, true);
        }
    }

    /**
     * The Kotlin function-type callback needs a Unit result; returning null satisfies the Java
     * signature, and progress is ignored.
     */
    private static Unit progressIgnoredFull(Float progress) {
        return null;
    }

    /**
     * Shows the location only when it is non-empty and the date view is visible at that moment;
     * otherwise it is hidden. For example, a row whose date was hidden by setDateVisible(false)
     * shows no location even when one is passed.
     */
    public void setLocation(String location) {
        if (!TextUtils.isEmpty(location)) {
            if (dateView.getVisibility() == View.VISIBLE) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(location);
            } else {
                locationView.setVisibility(View.GONE);
            }
        } else {
            locationView.setVisibility(View.GONE);
        }
    }

    public void bindContent(MomentDM momentBean) {
        linkContainer.setVisibility(View.VISIBLE);
        String linkType = momentBean.getText().trim();

        if (!TextUtils.isEmpty(linkType)) {
            linkText.setVisibility(View.VISIBLE);
            linkLabel.setVisibility(View.VISIBLE);
        } else {
            linkText.setVisibility(View.GONE);
            linkLabel.setVisibility(View.GONE);
        }
        if (momentBean.getFlags() == 0x04 || momentBean.getFlags() == 0x08) {
            if (linkType.contains(":")) {
                String title = LocaleController.getString("postStatu", R.string.postStatu);
                linkLabel.setText(title);
            }

            if (linkType.contains(" ")) {
                if (momentBean.getFlags() == 0x04) {
                    int index = linkType.lastIndexOf(" ");
                    linkType = linkType.substring(index + 1);
                }
            }

            if (momentBean.getFlags() == 0x08) {
                if (linkType.contains(":")) {
                    int index = linkType.indexOf(":");
                    linkType = linkType.substring(index + 1);
                }
            }

            linkText.setText(linkType);
        }
        // The thumbnail starts hidden; only the URL or file branches below show it.
        thumbnailImage.setVisibility(View.GONE);
        if (momentBean.getFlags() == 0x04 && momentBean.getFlags() != 0x08) { //url
            // The whole trimmed original text, not the shortened linkType, is looked up as one
            // emoji; the thumbnail shows only if a drawable comes back.
            Emoji.EmojiDrawable linkName = Emoji.getEmojiDrawable(Emoji.fixEmoji(momentBean.getText().trim()));
            if (linkName != null) {
                thumbnailImage.setVisibility(View.VISIBLE);
                thumbnailImage.setImageDrawable2(linkName);
            } else {
                thumbnailImage.setVisibility(View.GONE);
            }
        }
        if (momentBean.getFlags() == 0x08 && momentBean.getFlags() != 0x04) { //file
            // Only the first attached file supplies the thumbnail; with no files, a null first
            // file or an empty thumbnail key, the thumbnail stays hidden.
            if (momentBean.getFiles().size() > 0 && momentBean.getFiles().get(0) != null) {
                MomentFileDM fileDM = momentBean.getFiles().get(0);
                BackupImageView img = thumbnailImage;
                if (!TextUtils.isEmpty(fileDM.getThumbnailFileKey())) {
                    // If the stored tag passes the StringUtils checks against this thumbnail key, the
                    // image already on screen is kept and nothing is downloaded. Otherwise the tag
                    // is set before loading, so showMatchingImage drops a download that finishes
                    // for a key this view no longer shows.
                    if (!StringUtils.isEmpty(img.getStringTag()) && StringUtils.equals(img.getStringTag(), fileDM.getThumbnailFileKey())) {
                        thumbnailImage.setVisibility(View.VISIBLE);
                    } else {
                        img.setStringTag(fileDM.getThumbnailFileKey());
                        loadPhoto(fileDM, img);
                    }
                } else thumbnailImage.setVisibility(View.GONE);
            } else thumbnailImage.setVisibility(View.GONE);

        }
    }

    /**
     * Expects a non-empty list, since the first file's type picks the mode: 1 images, 2 video, 3
     * audio; any other type changes nothing. For images, a single file counts as video when
     * isVideoFile accepts its name or its duration is anything other than empty, "0:00" or "0",
     * and the count text is then cleared. Otherwise the count uses the plural or singular format
     * with the list size; three files, for example, use Photos_many with 3. Video and audio show
     * only the first file and clear the count.
     */
    public void bindFiles(final List<MomentFileDM> fileUrls) {
        boolean isLongPhoto = false;
        int type = fileUrls.get(0).getType();
        if (type == 1) {
            likeView.setImages(fileUrls);
            if (fileUrls.size() == 1) {
                MomentFileDM file = fileUrls.get(0);
                isLongPhoto = AndroidUtilities.isVideoFile(file.getFileName()) || (!TextUtils.isEmpty(file.getVideoDuration()) && !"0:00".equals(file.getVideoDuration()) && !"0".equals(file.getVideoDuration()));
            }

            if (isLongPhoto)
                photoCountText.setText("");
            else
                photoCountText.setText(String.format(fileUrls.size() > 1 ? LocaleController.getString("Photos_many", R.string.Photos_many) : LocaleController.getString("Photos_one", R.string.Photos_one), fileUrls.size()));
        } else if (type == 2) {
            likeView.setVideo(fileUrls.get(0));
            photoCountText.setText("");
        } else if (type == 3) {
            likeView.setAudio(fileUrls.get(0));
            photoCountText.setText("");
        }
    }

    /**
     * For flag 0x02, the fixed prefix is swapped for its localized string; newlines become spaces
     * and emoji are drawn at 14dp. Empty text hides contentText, but non-empty text never shows it
     * again, so setViewType has to make it visible first.
     */
    public void setContentText(final String llcText, MomentDM momentBean) {
        String linkText = llcText.trim();

        if (momentBean.getFlags() == 0x02 && linkText.contains("更新签名:")) {
            linkText = linkText.replace("更新签名:", LocaleController.getString("postSignatures", R.string.postSignatures));
        }
        CharSequence emojText = SpannableString.valueOf(linkText.replace('\n', ' '));
        emojText = Emoji.replaceEmoji(emojText, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        boolean showbigEmoji = Emoji.shouldShowBigEmoji();
        if (TextUtils.isEmpty(emojText)) {
            contentText.setVisibility(GONE);
        }
        contentText.setText(emojText);
        contentText.setBigEmoji(showbigEmoji);
        contentText.refreshEmoji();
    }

    /**
     * Formats the time with the locale's time format; timeText is hidden at construction, and
     * nothing in this class shows it.
     */
    public void setTime(long time) {
        timeText.setText(LocaleController.getInstance().timeFormat.format(time));
    }

    /**
     * Stored only for getTag, which returns it in place of View's own tag.
     */
    public void setRecordTag(String tag) {
        this.tag = tag;
    }

    /**
     * Works like bindUrl, except that the download file name is urlId, so an empty urlId also
     * gives the placeholder, and the download call omits bindUrl's trailing true argument.
     */
    public void bindUrlWithFile(String url, String title, final String iconUrl, final String urlId, OnClickListener onClickListener) {
        BackupImageView urlImageIv = urlLayout.findViewById(R.id.urlImageIv);
        urlImageIv.setRoundRadius(AndroidUtilities.dp(6f));

        TextView urlContent = urlLayout.findViewById(R.id.urlContentTv);

        urlLayout.setOnClickListener(onClickListener);

        MomentFileDM imgUrl = new MomentFileDM();
        imgUrl.setFileKey(iconUrl);
        imgUrl.setFileName(urlId);
        urlContent.setText(title);
        urlContent.setTextColor(Theme.getColor("moment_contentTextColor"));

        if (TextUtils.isEmpty(imgUrl.getFileKey()) || TextUtils.isEmpty(imgUrl.getFileName())) {
            urlImageIv.setImageResource2(R.drawable.img_url_empty);
        } else {
            MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(imgUrl,
                    file -> {
                        loadThumbnail100Url(urlImageIv, file);
                        return null;
                    },
                    throwable -> {
                        throwable.printStackTrace();
                        return null;
                    },
                    progress -> progressIgnoredFull2(progress),
                    0);
        }
    }

    private static Unit progressIgnoredFull2(Float progress) {
        return null;
    }

    /**
     * Text for the year header; its visibility is set separately through setYearVisible.
     */
    public void setTitleText(SpannableStringBuilder dateText) {
        yearView.setText(dateText);
    }

    public void setYearVisible(boolean visible) {
        yearView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides the link block, main text, summary, link preview and media frame, then shows the group
     * for the view type: 0 text; 1 media strip with summary and count; 2 and 3 summary and count
     * without the strip; 4 text plus link preview; 5 link block. Any other value leaves all of
     * them hidden. bindContent makes the link block visible whatever type was set here.
     */
    public void setViewType(int viewType) {
        linkContainer.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        summaryText.setVisibility(GONE);
        urlLayout.setVisibility(View.GONE);
        mediaFrame.setVisibility(View.GONE);

        switch (viewType) {
            case 0:
                contentText.setVisibility(View.VISIBLE);
                mediaFrame.setVisibility(View.GONE);
                urlLayout.setVisibility(GONE);
                break;

            case 1:
                contentText.setVisibility(View.GONE);
                mediaFrame.setVisibility(View.VISIBLE);
                likeView.setVisibility(View.VISIBLE);
                summaryText.setVisibility(View.VISIBLE);
                photoCountText.setVisibility(View.VISIBLE);
                urlLayout.setVisibility(GONE);
                break;
            case 2:
            case 3:
                contentText.setVisibility(View.GONE);
                mediaFrame.setVisibility(View.VISIBLE);
                likeView.setVisibility(View.GONE);
                summaryText.setVisibility(View.VISIBLE);
                photoCountText.setVisibility(View.VISIBLE);
                urlLayout.setVisibility(GONE);
                break;
            case 4:
                contentText.setVisibility(View.VISIBLE);
                urlLayout.setVisibility(View.VISIBLE);
                mediaFrame.setVisibility(GONE);
                break;
            case 5:
                linkContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the record tag string set by setRecordTag, so an object stored with View.setTag is
     * never returned through this method.
     */
    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Sets the summary with emoji drawn at 14dp; unlike setContentText, line breaks are kept, so
     * up to the current line limit (three, or one after collapseSummary) can show.
     */
    public void setSummaryText(String summary, int mediaCount) {
        CharSequence emojText = SpannableString.valueOf(summary.trim().replace('\n', '\n'));
        emojText = Emoji.replaceEmoji(emojText, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        boolean showbigEmoji = Emoji.shouldShowBigEmoji();
        summaryText.setText(emojText);
        summaryText.setBigEmoji(showbigEmoji);
        summaryText.refreshEmoji();
    }

    public void expandSummary() {
        if (summaryText != null) summaryText.setMaxLines(3);
    }

    /**
     * Download callback for loadPhoto: the file name up to its first dot, "k1" from "k1.jpg" for
     * example, must equal the image view's string tag, otherwise the file is ignored because the
     * view has since been bound to another key. On a match, the image type follows the data-saver
     * setting, the path is set and the thumbnail is shown.
     */
    private Unit showMatchingImage(BackupImageView urlImageIv, File file) {
        String imgName = file.getName();
        String fileName = imgName.substring(0, imgName.indexOf("."));

        if (fileName.equals(urlImageIv.getStringTag())) { //be sure it is the right tag
            if (AppConfig.INSTANCE.isDataSaverEnabled()) {
                urlImageIv.getImageReceiver().setImageType(1);
            } else {
                urlImageIv.getImageReceiver().setImageType(3);
            }
            urlImageIv.setImagePath(file.getPath(), "", null);
            thumbnailImage.setVisibility(View.VISIBLE);
        }

        return null;
    }

    /**
     * Downloads the file and passes the cached copy to showMatchingImage; failures are ignored,
     * and the thumbnail stays as it was.
     */
    private void loadPhoto(MomentFileDM file, BackupImageView backupIv) {
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(file,
                cachefile -> {
                    showMatchingImage(backupIv, cachefile);
                    return null;
                },
                throwable -> {
                    return null;
                },
                progress -> progressIgnored(progress),
                1);
    }

    private static Unit progressIgnored(Float progress) {
        return null;
    }

    /**
     * Shows the file with the "100_100" filter string; used for the bindUrl icon.
     */
    private static Unit loadThumbnail100(BackupImageView backupIv, File file) {
        backupIv.setImagePath(file.getPath(), "100_100", null);
        return null;
    }

    /**
     * Same as loadThumbnail100; used by bindUrlWithFile.
     */
    private static Unit loadThumbnail100Url(BackupImageView backupIv, File file) {
        backupIv.setImagePath(file.getPath(), "100_100", null);
        return null;
    }
}
