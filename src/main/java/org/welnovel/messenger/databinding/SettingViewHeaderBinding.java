/*
 * Binds the settings header layout by finding each of its ten child views by id and keeping them
 * in final fields next to the `ConstraintLayout` root. `inflate` never lets the inflater attach
 * the tree. Instead it adds the root to the parent itself when asked, then hands the tree to
 * `bind`. `bind` looks the ids up in a fixed order, and the first one it cannot find aborts
 * construction with a `NullPointerException` naming that id's resource. As a result, a binding
 * either holds every view or is never created.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.myviews.StatusView;

public final class SettingViewHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BackupImageView avatar;
    @NonNull
    public final ConstraintLayout avatarLayout;
    @NonNull
    public final AppCompatImageView ivArrow;
    @NonNull
    public final AppCompatImageView ivQrCode;
    @NonNull
    public final DotCounterView messagePromptDot;
    @NonNull
    public final StatusView statusView;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvOnlineStatus;
    @NonNull
    public final TextView tvPhone;
    @NonNull
    public final TextView tvPotatoId;

    /**
     * Private: only `bind` calls this, and only after every lookup has returned a non-null view.
     */
    private SettingViewHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull BackupImageView avatar, @NonNull ConstraintLayout avatarLayout, @NonNull AppCompatImageView ivArrow, @NonNull AppCompatImageView ivQrCode, @NonNull DotCounterView messagePromptDot, @NonNull StatusView statusView, @NonNull TextView tvName, @NonNull TextView tvOnlineStatus, @NonNull TextView tvPhone, @NonNull TextView tvPotatoId) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.avatarLayout = avatarLayout;
        this.ivArrow = ivArrow;
        this.ivQrCode = ivQrCode;
        this.messagePromptDot = messagePromptDot;
        this.statusView = statusView;
        this.tvName = tvName;
        this.tvOnlineStatus = tvOnlineStatus;
        this.tvPhone = tvPhone;
        this.tvPotatoId = tvPotatoId;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Satisfies the `ViewBinding` contract with the same root instance.
        return this.rootView;
    }

    @NonNull
    public static SettingViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root stays detached and gets default layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingViewHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with `false` lets the inflater build layout params from the parent
        // without attaching, leaving the attach decision to the check below.
        View root = inflater.inflate(R.layout.setting_view_header_layout, parent, false);
        if (attachToParent) {
            // When `attachToParent` is true, `parent` must be non-null; a null parent throws here
            // before any binding is created.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingViewHeaderBinding bind(@NonNull View rootView) {
        // Tracks the id currently being looked up, so the code after the labeled block can report
        // which view was missing.
        int id;
        // Every failed lookup breaks out of this block, skipping the `return` and falling through
        // to the exception at its end.
        missingId:
        {
            id = R.id.avatar;
            // `findChildViewById` searches only the children of `rootView`, so a match on the root
            // itself does not count.
            BackupImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.avatarLayout;
            ConstraintLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
            if (avatarLayout == null) {
                break missingId;
            }

            id = R.id.ivArrow;
            AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.ivQrCode;
            AppCompatImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
            if (ivQrCode == null) {
                break missingId;
            }

            id = R.id.messagePromptDot;
            DotCounterView messagePromptDot = ViewBindings.findChildViewById(rootView, id);
            if (messagePromptDot == null) {
                break missingId;
            }

            id = R.id.statusView;
            StatusView statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvOnlineStatus;
            TextView tvOnlineStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvOnlineStatus == null) {
                break missingId;
            }

            id = R.id.tvPhone;
            TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPhone == null) {
                break missingId;
            }

            id = R.id.tvPotatoId;
            TextView tvPotatoId = ViewBindings.findChildViewById(rootView, id);
            if (tvPotatoId == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a `ConstraintLayout`; any other root type
            // fails here with a `ClassCastException`.
            return new SettingViewHeaderBinding((ConstraintLayout) rootView, avatar, avatarLayout, ivArrow, ivQrCode, messagePromptDot, statusView, tvName, tvOnlineStatus, tvPhone, tvPotatoId);
        }
        // Turns the numeric id into its full resource name, so the message identifies the layout
        // view that is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
