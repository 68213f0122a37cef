/*
 * View binding for the chat_avatar_personalized_status_layout layout: a LinearLayout root with a
 * StatusView and a name TextView. inflate creates the layout unattached, optionally adds it to a
 * parent, and calls bind. bind resolves both children by id and either builds the binding or
 * throws with the resource name of the first missing id.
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
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.myviews.StatusView;

/**
 * @ClassName StatusAvatarBinding
 */
public final class StatusAvatarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final StatusView statusView;

    @NonNull
    public final TextView name;

    private StatusAvatarBinding(
            @NonNull LinearLayout rootView,
            @NonNull StatusView statusView,
            @NonNull TextView tvName) {
        this.rootLayout = rootView;
        this.statusView = statusView;
        this.name = tvName;
    }

    @NonNull
    public static StatusAvatarBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // A break from this block means a lookup failed. The id variable then holds the id that
        // was missing.
        missingId:
        {
            // statusView is checked first, so it is the one reported if both views are missing.
            id = R.id.statusView;
            StatusView statusView = ViewBindings.findChildViewById(rootView, R.id.statusView);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tvName);
            if (tvName == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new StatusAvatarBinding((LinearLayout) rootView, statusView, tvName);
        }
        // Turns the numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static StatusAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true the root is added below, and a
        // null parent then throws.
        View root = inflater.inflate(R.layout.chat_avatar_personalized_status_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the LinearLayout root widened to View for ViewBinding.
        return rootLayout;
    }
}
