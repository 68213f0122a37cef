/*
 * Draws a rounded white card with a fixed title at the start and a 32dp square picture at the end,
 * and turns a tap anywhere on the card into a call on the listener. The picture is set from
 * outside through setQrBitmap or updateQrBitmap; the cell does not load it itself.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The "my QR code" row of the profile: its title and the picture the code is shown with (the
 * avatar); a tap asks the listener to open the code.
 */
public class QrCodeCell extends FrameLayout {

    public interface QrCodeListener {
        void onQrCodeClick();

        void onShowLoading();

        @Nullable
        Bitmap getAvatarBitmap();

        void onHideLoading();
    }

    private final ImageView imageView;
    private QrCodeListener listener;

    public QrCodeCell(Context context) {
        super(context);
        setBackground(Theme.createRoundRectDrawable(org.welnovel.messenger.AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));
        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText(LocaleController.getString("MyQrCode", R.string.MyQrCode));
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 56, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        imageView = new ImageView(context);
        // Center crop fills the 32dp square and cuts off the edges of a picture that is not
        // square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, LayoutHelper.createFrame(32, 32, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        setOnClickListener(v -> {
            // The listener is read at tap time, so one set or replaced after construction takes
            // effect. With none set, the tap is dropped.
            if (listener != null) {
                listener.onQrCodeClick();
            }
        });
    }

    public void setListener(QrCodeListener listener) {
        this.listener = listener;
    }

    public void setQrBitmap(@Nullable Bitmap bitmap) {
        // A null bitmap clears the picture; updateQrBitmap is the variant that keeps the current
        // one instead.
        imageView.setImageBitmap(bitmap);
    }

    /** A newer picture (the avatar loaded later); none keeps the one shown. */
    public void updateQrBitmap(@Nullable Bitmap bitmap) {
        if (bitmap != null) {
            setQrBitmap(bitmap);
        }
    }
}
