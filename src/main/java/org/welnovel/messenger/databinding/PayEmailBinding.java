/*
 * Wraps the pay_email row, a LinearLayout root holding the e-mail text, a hint and a change
 * button. inflate is the only way to build it, and the constructor then looks the three views up
 * with findViewById on the root.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.welnovel.messenger.web.R;

/** View binding for pay_email: the pay e-mail shown, a hint and the change button. */
public final class PayEmailBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView emailView;
    @NonNull
    public final TextView hintView;
    @NonNull
    public final TextView changeButton;

    private PayEmailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById searches the root and every view below it, so each id only has to occur
        // somewhere in the inflated tree.
        emailView = rootView.findViewById(R.id.emailView);
        hintView = rootView.findViewById(R.id.hintView);
        changeButton = rootView.findViewById(R.id.changeButton);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pay_email, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Casts the inflated root to LinearLayout. With attachToParent true, parent must not be
        // null.
        return new PayEmailBinding((LinearLayout) root);
    }
}
