/*
 * Inflates layout_collect_qr_code_share and keeps typed references to the card and its three inner
 * views, each found once by id in the constructor. Both inflate overloads share one path that
 * never lets the inflater attach the root; when asked, that path adds the root to the parent
 * itself.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import org.welnovel.messenger.web.R;

/** View binding for layout_collect_qr_code_share: the card drawn into the shared image: the coin, its tip and the QR code. */
public final class LayoutCollectQrCodeShareBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout shareCard;
    @NonNull
    public final TextView coinName;
    @NonNull
    public final TextView coinTip;
    @NonNull
    public final ImageView qrCodeImage;

    private LayoutCollectQrCodeShareBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        shareCard = rootView.findViewById(R.id.shareCard);
        coinName = rootView.findViewById(R.id.coinName);
        coinTip = rootView.findViewById(R.id.coinTip);
        qrCodeImage = rootView.findViewById(R.id.qrCodeImage);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutCollectQrCodeShareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutCollectQrCodeShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false, so the root's layout params are still resolved
        // against parent when one is given, and the returned view is the layout root rather than
        // the parent; it is added by hand below.
        View root = inflater.inflate(R.layout.layout_collect_qr_code_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root element to be a LinearLayout.
        return new LayoutCollectQrCodeShareBinding((LinearLayout) root);
    }
}
