/*
 * Inflates change_pay_email and gives its eight views short field names. There is no bind method,
 * so inflate is the only way to get an instance.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.welnovel.messenger.web.R;

/**
 * View binding for change_pay_email, under the short field names the screen uses: b the code row,
 * c the new address, e the current address, f the tip, g "get code", h the code, i "into e-mail",
 * k the confirm button.
 */
public final class ChangePayEmailBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout b;
    @NonNull
    public final EditText c;
    @NonNull
    public final TextView e;
    @NonNull
    public final TextView f;
    @NonNull
    public final TextView g;
    @NonNull
    public final EditText h;
    @NonNull
    public final TextView i;
    @NonNull
    public final TextView k;

    /**
     * Looks up each view with findViewById on the root and does not check the results, so a layout
     * without one of these ids leaves that field null.
     */
    private ChangePayEmailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        b = rootView.findViewById(R.id.emailCodeContainer);
        c = rootView.findViewById(R.id.newEmailInput);
        e = rootView.findViewById(R.id.currentEmailView);
        f = rootView.findViewById(R.id.emailTipView);
        g = rootView.findViewById(R.id.getEmailCodeView);
        h = rootView.findViewById(R.id.emailCodeInput);
        i = rootView.findViewById(R.id.intoEmailView);
        k = rootView.findViewById(R.id.confirmEmailButton);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangePayEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChangePayEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the returned view is the layout's own root and not the parent.
        // The parent still supplies layout params.
        View root = inflater.inflate(R.layout.change_pay_email, parent, false);
        // Attaching needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new ChangePayEmailBinding((LinearLayout) root);
    }
}
