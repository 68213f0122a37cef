/*
 * Holds the views of the receive-money QR code page, found by id once in the private constructor.
 * inflate creates the layout without attaching it, adds it to the parent only when asked, and
 * casts the root to FrameLayout before building the binding. The lookups are not checked. If an id
 * is missing from the layout, its field is left null instead of an exception being thrown.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.SnackView;

/** View binding for activity_collect_qr_code: the receive-money QR code page: the coin picker row, the code card with its logo and tip, the save/share/ledger buttons and the snack bar. */
public final class ActivityCollectQrCodeBinding implements ViewBinding {

    /**
     * Returned by getRoot; every other field is a descendant of this view.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout currencyLayout;
    @NonNull
    public final BackupImageView coinIcon;
    @NonNull
    public final TextView coinName;
    @NonNull
    public final LinearLayout qrCodeCard;
    @NonNull
    public final ImageView qrCodeImage;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView saveButton;
    @NonNull
    public final TextView shareButton;
    @NonNull
    public final TextView ledgerButton;
    @NonNull
    public final SnackView snackView;

    /**
     * Private, so inflate is the only way to build a binding.
     */
    private ActivityCollectQrCodeBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // findViewById searches the root and all of its descendants, so these views can be nested
        // at any depth.
        currencyLayout = rootView.findViewById(R.id.currencyLayout);
        coinIcon = rootView.findViewById(R.id.coinIcon);
        coinName = rootView.findViewById(R.id.coinName);
        qrCodeCard = rootView.findViewById(R.id.qrCodeCard);
        qrCodeImage = rootView.findViewById(R.id.qrCodeImage);
        logoImage = rootView.findViewById(R.id.logoImage);
        tipText = rootView.findViewById(R.id.tipText);
        divider = rootView.findViewById(R.id.divider);
        saveButton = rootView.findViewById(R.id.saveButton);
        shareButton = rootView.findViewById(R.id.shareButton);
        ledgerButton = rootView.findViewById(R.id.ledgerButton);
        snackView = rootView.findViewById(R.id.snackView);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCollectQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCollectQrCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and then added below; when attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.activity_collect_qr_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root to be a FrameLayout.
        return new ActivityCollectQrCodeBinding((FrameLayout) root);
    }
}
