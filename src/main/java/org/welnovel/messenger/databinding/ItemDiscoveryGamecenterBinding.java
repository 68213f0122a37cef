/*
 * Wraps the game-center item layout: a LinearLayout root holding an ImageView and a name TextView.
 * inflate inflates without attaching and adds the root to the parent only when asked. bind finds
 * both children by id and throws NullPointerException naming the first missing one.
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
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class ItemDiscoveryGamecenterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgGameCenter;

    @NonNull
    public final TextView tvGameCenterName;

    private ItemDiscoveryGamecenterBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imgGameCenter, @NonNull TextView tvGameCenterName) {
        this.rootView = rootView;
        this.imgGameCenter = imgGameCenter;
        this.tvGameCenterName = tvGameCenterName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDiscoveryGamecenterBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root gets no parent layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDiscoveryGamecenterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_discovery_gamecenter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDiscoveryGamecenterBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so a break leaves it naming the absent view.
        missingId: {
            id = R.id.img_game_center;
            ImageView imgGameCenter = ViewBindings.findChildViewById(rootView, id);
            if (imgGameCenter == null) {
                break missingId;
            }

            id = R.id.tv_game_center_name;
            TextView tvGameCenterName = ViewBindings.findChildViewById(rootView, id);
            if (tvGameCenterName == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new ItemDiscoveryGamecenterBinding((LinearLayout) rootView, imgGameCenter,
                    tvGameCenterName);
        }
        // Resolves the failing id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
