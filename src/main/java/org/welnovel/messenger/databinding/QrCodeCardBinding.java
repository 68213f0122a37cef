/*
 * Binds qr_code_card to five child views under a LinearLayout root. inflate builds the tree, and
 * bind looks each child up and passes it to the constructor. Unlike the bindings that use a
 * labeled check block, bind here passes each findViewById result to the constructor as returned.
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
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding of qr_code_card, the card a user's or group's QR code is saved as: avatar, name,
 * username, the code's date line and the code itself.
 */
public final class QrCodeCardBinding implements ViewBinding {

    /**
     * The root is a public field here, as well as being returned by getRoot.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final BackupImageView avatar;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView usernameText;
    @NonNull
    public final ImageView qrCodeImage;
    @NonNull
    public final TextView dateText;

    private QrCodeCardBinding(@NonNull LinearLayout root, @NonNull BackupImageView avatar, @NonNull TextView nameText,
                              @NonNull TextView usernameText, @NonNull ImageView qrCodeImage, @NonNull TextView dateText) {
        this.root = root;
        this.avatar = avatar;
        this.nameText = nameText;
        this.usernameText = usernameText;
        this.qrCodeImage = qrCodeImage;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used only for layout params. Attachment follows by addView, which needs a
        // non-null parent when asked.
        View view = inflater.inflate(R.layout.qr_code_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Casts view to LinearLayout, so any other root type throws ClassCastException. Each child is
     * the findViewById result for its id, searched from view itself downward.
     */
    @NonNull
    public static QrCodeCardBinding bind(@NonNull View view) {
        return new QrCodeCardBinding((LinearLayout) view, view.findViewById(R.id.avatar), view.findViewById(R.id.nameText),
                view.findViewById(R.id.usernameText), view.findViewById(R.id.qrCodeImage), view.findViewById(R.id.dateText));
    }
}
