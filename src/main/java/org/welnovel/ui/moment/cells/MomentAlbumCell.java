/*
 * Lays out an album entry in two parts. A 76dp left column holds a spannable title. A right column
 * holds a grey box that stacks a share text above a 45dp thumbnail, with a content text placed
 * beside the thumbnail. The text setters run input through Emoji.replaceEmoji at a 14dp size, tell
 * the emoji view whether the result is big, then refresh it. The thumbnail can be set from a
 * bitmap or loaded by Glide from a resource id or URL, center-cropped and disk-cached. Taps on the
 * grey box go to the OnClickDelegate, if one is set.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.welnovel.messenger.web.R;
import org.welnovel.messenger.Emoji;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.EmojiTextView;
import org.welnovel.ui.moment.componets.SpannableTextView;
import org.welnovel.messenger.AndroidUtilities;

public class MomentAlbumCell extends FrameLayout {
    private final LinearLayout textContainer;
    private final ImageView imageView;
    private final FrameLayout imageContainer;
    private EmojiTextView contentView, shareView;
    private SpannableTextView titleView;
    private Context context;
    private MomentAlbumCell.OnClickDelegate delegate;
    private TextView placeholderText;

    public MomentAlbumCell(@NonNull Context context) {
        super(context);
        this.context = context;
        ViewGroup container = new FrameLayout(context);
        addView(container, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ViewGroup leftContainer = new FrameLayout(context);
        // The left column has a fixed 76dp width, and the right column uses the same 76dp as its
        // left margin, so the two never overlap.
        container.addView(leftContainer, LayoutHelper.createFrame(76, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        titleView = new SpannableTextView(context);
        leftContainer.addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Theme.getColor("moment_blackTextColor"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px28));

        final LinearLayout rightContainer = new LinearLayout(context);
        container.addView(rightContainer, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL, 76, 7, 13, 7));
        rightContainer.setOrientation(LinearLayout.VERTICAL);

        textContainer = new LinearLayout(context);
        rightContainer.addView(textContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0, 0));
        textContainer.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
        textContainer.setOrientation(LinearLayout.VERTICAL);

        shareView = new EmojiTextView(context);
        textContainer.addView(shareView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL,5, 5, 0, 0));
        shareView.setGravity(Gravity.CENTER_VERTICAL);
        shareView.setMaxLines(2);
        shareView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        shareView.setEllipsize(TextUtils.TruncateAt.END);
        shareView.setTextColor(Theme.getColor("moment_contentTextColor"));

        imageContainer = new FrameLayout(context);
        // The image container fills the rest of the grey box below the share text; its 5dp padding
        // frames the image and the content text.
        textContainer.addView(imageContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        imageContainer.setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5));

        imageView = new ImageView(context);
        imageContainer.addView(imageView, LayoutHelper.createFrame(45, 45, Gravity.CENTER_VERTICAL));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This default picture shows until a bitmap or a Glide load replaces it.
        imageView.setImageResource(R.drawable.header_bg);

        contentView = new EmojiTextView(context);
        // The 48dp left margin clears the 45dp image plus 3dp, so the content text starts just
        // right of it.
        imageContainer.addView(contentView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 48, 1,0,0));
        contentView.setMaxLines(2);
        contentView.setEllipsize(TextUtils.TruncateAt.END);

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px22));
        contentView.setTextColor(Theme.getColor("moment_contentTextColorGray"));

        // The listener is on the grey box, not the whole cell, so taps on the title column are not
        // forwarded. With no delegate set, a tap does nothing.
        textContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MomentAlbumCell.this.delegate != null) {
                    MomentAlbumCell.this.delegate.onClick3();
                }
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setContentText(String text) {
        boolean big;
        Spannable spannableString = SpannableString.valueOf(text.replace('\n', '\n'));
        CharSequence emoji = Emoji.replaceEmoji(spannableString, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        // This is read straight after replaceEmoji, before any other replacement can run, so it
        // describes this text.
        big = Emoji.isLastReplacedBig();
        contentView.setText(emoji);
        contentView.setBigEmoji(big);
        contentView.refreshEmoji();
    }

    public void setContentVisible(boolean visible) {
        if (visible) {
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }


    public void setTitleText(SpannableStringBuilder text) {
        // The literal "==" is shown as an empty title; any other text is set as given.
        if (text.toString().equals("==")) {
            titleView.setContent(new SpannableStringBuilder(""));
        } else {
            titleView.setContent(text);
        }
        // The style is reapplied after every content change, including the empty case.
        titleView.applyTextStyle();
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE; the left column keeps its fixed 76dp width either way.
            titleView.setVisibility(View.INVISIBLE);
        }
    }


    public void setDelegate(MomentAlbumCell.OnClickDelegate delegate) {
        // This replaces any earlier delegate; passing null turns click forwarding off.
        this.delegate = delegate;
    }

    /**
     * onClick3 carries no arguments, so a receiver serving several cells needs its own way to tell
     * them apart.
     */
    public interface OnClickDelegate {
        public void onClick3();
    }

    public void loadImageResource(int resId) {
        // Glide cancels an earlier request on the same ImageView, so the last load call wins;
        // centerCrop matches the view's scale type.
        Glide.with(getContext())
                .load(resId)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    public void loadImageUrl(String url) {
        // The placeholder shows while the URL loads, and DiskCacheStrategy.ALL keeps both the
        // source and the transformed result on disk.
        Glide.with(getContext())
                .load(url)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_gallery_background))
                .into(imageView);
    }

    public void updateTitleLayout(boolean centered, int type) {
        // Only the centred case changes anything: the title is re-laid at the frame's centre with
        // a 10dp top margin. With false, the current params stay as they are.
        if (centered) {
            titleView.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 10, 0, 0));
        }

    }

    public void setShareText(String text) {
        boolean big;
        // Newlines become spaces so the share text flows into its two-line limit instead of
        // breaking early; for example, "a\nb" shows as "a b".
        text = text.replace('\n', ' ');
        Spannable spannableString = SpannableString.valueOf(text);
        CharSequence emoji = Emoji.replaceEmoji(spannableString, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        big = Emoji.isLastReplacedBig();
        shareView.setText(emoji);
        shareView.setBigEmoji(big);
        shareView.refreshEmoji();
    }

    public void setShareVisible(boolean visible) {
        // With GONE, the image container moves up to the top of the grey box.
        shareView.setVisibility(visible ? VISIBLE : GONE);

    }
}
