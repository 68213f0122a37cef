/*
 * Binds a MomentDM into a vertical cell: a one-line name, then a row with a 60dp thumbnail and a
 * one-line body. For flags 4 and 8, the trimmed text is split into a name up to the first colon
 * and a body. Flag 4 shows an emoji drawable found from the text after the last space. Flag 8
 * downloads the first file's thumbnail. The thumbnail view's string tag holds the key of the file
 * it should show, so a recycled cell ignores downloads that finish for an earlier moment and skips
 * a new download for the key it already holds.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.Emoji;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.messenger.config.AppConfig;

public class MomentContentCell extends LinearLayout {

    private final BackupImageView thumbnailView;
    private final TextView        nameView;
    private final TextView        bodyView;

    public MomentContentCell(Context context) {
        super(context);
        setOrientation(VERTICAL);

        nameView = new TextView(context);
        addView(nameView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 7));
        nameView.setMaxLines(1);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        nameView.setTextColor(Theme.getColor("moment_contentTextColor"));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        thumbnailView = new BackupImageView(context);
        linearLayout.addView(thumbnailView, LayoutHelper.createFrame(60, 60, Gravity.LEFT, 0, 0, 10, 0));

        bodyView = new TextView(context);
        linearLayout.addView(bodyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView.setMaxLines(1);

        CellStyler.applyTextStyle(bodyView, Typeface.NORMAL, context.getResources().getDimension(R.dimen.px26), "moment_contentTextColor");
    }

    public void bind(MomentDM moment) {

        String text = moment.getText().trim();
        // When the text is empty after trimming, both text views are hidden; the thumbnail is
        // still decided below.
        if (TextUtils.isEmpty(text)) {
            bodyView.setVisibility(GONE);
            nameView.setVisibility(GONE);
        } else {
            bodyView.setVisibility(VISIBLE);
            nameView.setVisibility(VISIBLE);
        }
        if (moment.getFlags() == 4 || moment.getFlags() == 8) {
            String name = "";
            String body = text;
            if (text.contains(":")) {
                // The name keeps everything up to and including the first colon, e.g. "Ann: hi"
                // gives "Ann:". Without a colon, the name is empty.
                name = text.substring(0, text.indexOf(":") + 1);
            }
            nameView.setText(name);

            String bodyStr = text;
            // For flag 4 the body is the last space-separated word: "Ann: sent x" gives body "x"
            // and name "Ann:".
            if (bodyStr.contains(" ") && moment.getFlags() == 4) {
                int imageIconEmojiLen = bodyStr.lastIndexOf(" ");
                body = bodyStr.substring(imageIconEmojiLen + 1);
                bodyStr = body;
            }

            // For flag 8 the body drops everything through the first colon: "Ann: photo" gives "
            // photo", with its leading space kept.
            if (moment.getFlags() == 8) {
                if (body.contains(":")) {
                    body = body.substring(body.indexOf(":") + 1);
                    bodyStr = body;
                }
            }
            bodyView.setText(bodyStr);

        }

        // The thumbnail is hidden first and only the branches below show it again, so state left
        // from a previous bind is reset.
        thumbnailView.setVisibility(GONE);

        if (moment.getFlags() == 4 && moment.getFlags() != 8) {
            // The emoji lookup uses what follows the last space, like the flag 4 body above.
            Emoji.EmojiDrawable emojiDrawable = Emoji.getEmojiDrawable(Emoji.fixEmoji(text.substring(text.lastIndexOf(" ") + 1)));
            // When there is no drawable for that text, the thumbnail stays hidden.
            if (emojiDrawable != null) {
                thumbnailView.setVisibility(VISIBLE);
                thumbnailView.setImageDrawable2(emojiDrawable);

            }else {
                thumbnailView.setVisibility(GONE);
            }
        }

        if (moment.getFlags() == 8 && moment.getFlags() != 4) {
            // Only the first file is used, and only when it is non-null and has a thumbnail key.
            if(moment.getFiles().size() > 0 && moment.getFiles().get(0) != null){
                final MomentFileDM smallPhoto = moment.getFiles().get(0);
                final BackupImageView imageView = thumbnailView;
                if (!TextUtils.isEmpty(smallPhoto.getThumbnailFileKey())) {
                    // If the same key is already tagged, the image was loaded or requested for
                    // this view before, so it is only shown again, not downloaded.
                    if(!StringUtils.isEmpty(imageView.getStringTag()) && StringUtils.equals(imageView.getStringTag(), smallPhoto.getThumbnailFileKey())){
                        thumbnailView.setVisibility(VISIBLE);
                    }else {
                        // The tag is set before the download starts, so showDownloadedFile and the
                        // error callback can tell whether the view still wants this file.
                        imageView.setStringTag(smallPhoto.getThumbnailFileKey());
                        loadThumbnail(smallPhoto, imageView);
                    }
                }else {
                    thumbnailView.setVisibility(GONE);
                }
            }else {
                thumbnailView.setVisibility(GONE);
            }

        }

    }

    /**
     * Download progress is discarded. On failure the thumbnail stays hidden and the tag is cleared,
     * so a later bind of the same moment starts the download again.
     */
    private void loadThumbnail(MomentFileDM smallPhoto, final BackupImageView imageView) {
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(smallPhoto,
                (file) -> {
                    return showDownloadedFile(imageView,file);
                },
                (e) -> {
                    if (StringUtils.equals(imageView.getStringTag(), smallPhoto.getThumbnailFileKey())) {
                        imageView.setStringTag(null);
                    }
                    return ignoreError(e);
                },
                MomentContentCell::ignoreProgress,
                1
        );
    }


    /**
     * The downloadFile callbacks return Kotlin Unit. These Java helpers return null for it and do
     * nothing else.
     */
    private static Unit ignoreProgress(Float progress) {
        return null;
    }

    private static Unit ignoreError(Throwable error) {

        return null;
    }

    // Only shows the file if the view is still tagged with this file's key
    private Unit showDownloadedFile(BackupImageView imageView,File file) {
        // The tag is compared with the file name up to its first dot, so "k1.jpg" matches the tag
        // "k1".
        String fileName = file.getName().substring(0, file.getName().indexOf("."));
        if (fileName.equals(imageView.getStringTag())) {
            // The image type passed to the receiver depends on the app's simple image mode
            // setting.
            if (AppConfig.INSTANCE.isSimpleImageMode()) {
                imageView.getImageReceiver().setImageType(1);
            } else {
                imageView.getImageReceiver().setImageType(3);
            }

            imageView.setImagePath(file.getPath(), "",null);
            thumbnailView.setVisibility(VISIBLE);
        }
        return null;
    }

}
