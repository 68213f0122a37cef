/*
 * Holds the LinearLayout root of the hwpush_buttons_layout layout together with its one required
 * child, an ImageView with id small_btn. inflate builds the tree and passes it to bind, which
 * either returns the wrapper or throws NullPointerException naming the missing id.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class HwpushButtonsLayoutBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final ImageView smallBtn;

    private HwpushButtonsLayoutBinding(@androidx.annotation.NonNull LinearLayout rootView,
            @androidx.annotation.NonNull ImageView smallBtn) {
        this.rootView = rootView;
        this.smallBtn = smallBtn;
    }

    @androidx.annotation.NonNull
    public static HwpushButtonsLayoutBinding bind(@androidx.annotation.NonNull View rootView) {
        // Reports the resource name of the required child view if it is missing.
        int id;
        // With only one lookup, the id reported after a break is always R.id.small_btn.
        missingId: {
            id = R.id.small_btn;
            ImageView smallBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (smallBtn == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, after the child
            // was found.
            return new HwpushButtonsLayoutBinding((LinearLayout) rootView, smallBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static HwpushButtonsLayoutBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static HwpushButtonsLayoutBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; false defers attaching to the addView below.
        View root = inflater.inflate(R.layout.hwpush_buttons_layout, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
