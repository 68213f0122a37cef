/*
 * Stacks three layers in one frame. At the back is a themed placeholder with a centered logo;
 * above it a full-size image view covers the placeholder once an image is set; on top a small
 * rounded hint label near the top stays hidden until setHintVisible(true). The class also holds a
 * source view and a starting translation that callers set and read back, but nothing in the class
 * uses them itself.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class ImageThumbnailView extends FrameLayout {

    /**
     * Placeholder that fills the whole frame and shows wherever the image view draws nothing.
     */
    private FrameLayout thumbLayout;
    private Point initTranslation;
    /**
     * Public, so callers can load images into it directly as well as through setImage.
     */
    public BackupImageView imageView;
    private TextView hintView;
    /**
     * Only stored and returned for callers; see getFromView and getInitTranslation.
     */
    private View fromView;

    public ImageThumbnailView(@NonNull Context context) {
        super(context);
        thumbLayout = new FrameLayout(context);
        thumbLayout.setBackgroundColor(Theme.getColor("key_album_photo_default_thumb_layout_bg_color"));
        addView(thumbLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView logoView = new ImageView(context);
        logoView.setColorFilter(Theme.getColor("key_album_photo_default_thumb_icon_color"));
        logoView.setImageResource(R.drawable.icon_logo);
        thumbLayout.addView(logoView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        imageView = new BackupImageView(context);
        // Added after thumbLayout, so it is drawn above the placeholder.
        addView(imageView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        hintView = new TextView(context);
        // Added last so the hint draws on top of the image, 5 dp below the top edge.
        addView(hintView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 5, 0, 0));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        hintView.setVisibility(View.GONE);
        hintView.setTextColor(0xffffffff);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(7.5f), AndroidUtilities.dp(10), AndroidUtilities.dp(7.5f));
        hintView.setText(LocaleController.getString("SendByRelease", R.string.SendByRelease));

        // Translucent dark grey with a 19 dp corner radius, used as the background of the padded
        // 10 dp label.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(45, 50, 50, 50));
        drawable.setCornerRadius(AndroidUtilities.dp(19));
        hintView.setBackground(drawable);
    }

    public Point getInitTranslation() {
        return initTranslation;
    }

    public View getFromView() {
        return fromView;
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setAngle(int angle) {
    }

    public void setFromView(View fromView) {
        this.fromView = fromView;
    }

    public void setInitTranslation(Point initTranslation) {
        this.initTranslation = initTranslation;
    }

    /**
     * Switches between VISIBLE and GONE only; the label text is fixed in the constructor.
     */
    public void setHintVisible(boolean visible) {
        if (visible) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }
}
