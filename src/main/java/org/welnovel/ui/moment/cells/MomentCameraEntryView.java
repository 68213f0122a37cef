/*
 * Draws the moments-list entry row that starts a camera or album pick: a 76dp left column with a
 * centered localized "today" label and, 87dp in, a 61dp square tinted camera icon. The constructor
 * builds the views and calls bindToday once. Clicks on the icon go to the CameraClickListener last
 * passed to setClickDelegate; with none set, a click does nothing.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.SpannableTextView;

/**
 * 相册选择按钮
 */
public class MomentCameraEntryView extends FrameLayout {

    private Context context;

    /**
     * Built in the constructor before bindToday runs, which bindToday needs because it writes its
     * content into this view.
     */
    private final SpannableTextView dateView;
    /**
     * Null until setClickDelegate is called; the icon's click handler checks for null on each
     * click, so the listener can be set or replaced at any time.
     */
    private CameraClickListener cameraClickListener;
    private ImageView cameraImage;

    public MomentCameraEntryView(@NonNull Context context) {
        super(context);

        this.context = context;

        ViewGroup dateContainer = new FrameLayout(context);
        addView(dateContainer, LayoutHelper.createFrame(76, LayoutHelper.MATCH_PARENT, Gravity.LEFT));

        dateView = new SpannableTextView(this.context);
        dateContainer.addView(dateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.px28));
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(Theme.getColor("moment_blackTextColor"));

        bindToday();

        ViewGroup imgContainer = new FrameLayout(this.context);
        addView(imgContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 87, 0, 0, 0));
        imgContainer.setPadding(
                AndroidUtilities.dp(5),
                AndroidUtilities.dp(5),
                AndroidUtilities.dp(5),
                AndroidUtilities.dp(5)
        );

        cameraImage = new ImageView(this.context);
        imgContainer.addView(cameraImage, LayoutHelper.createFrame(61, 61, Gravity.CENTER_VERTICAL));
        // The background grey is picked from the theme once, at construction, so a later theme
        // switch does not repaint it.
        cameraImage.setBackgroundColor(Color.parseColor(Theme.isDarkTheme()?"#b2b2b2":"#e6e6e6"));
        cameraImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.photo_w);
        // MULTIPLY combines the theme icon color with the drawable's own pixels, tinting the icon
        // while its transparent areas stay transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("moment_albumCameraIconColor"), PorterDuff.Mode.MULTIPLY));
        cameraImage.setImageDrawable(drawable);

        cameraImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraClickListener!=null)
                    cameraClickListener.onCameraClick();
            }
        });

    }

    public void bindToday() {
        // Builds the label from the localized "today" string and styles all of it at the px40
        // dimension, larger than the px28 base size set in the constructor, in the same theme text
        // color.
        String str = LocaleController.getString("today", R.string.Today);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the span take the same style;
        // the size is read from the application context's resources rather than this view's
        // context.
        stringBuilder.setSpan(new TextAppearanceSpan(null, 0, (int) ApplicationLoader.appContext.getResources().getDimension(R.dimen.px40), ColorStateList.valueOf(Theme.getColor("moment_blackTextColor")),
                null), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        dateView.setContent(stringBuilder);
        // Called after setContent, the same order the feed cell's setDateText uses.
        dateView.applyTextStyle();
    }

    /**
     * Replaces any earlier listener; passing null turns icon clicks into no-ops.
     */
    public void setClickDelegate(CameraClickListener clickListener) {
        cameraClickListener = clickListener;
    }

    public interface CameraClickListener {
        public void onCameraClick();
    }
}
