/*
 * View binding for the item_nearby_top_club layout. It exposes only the RelativeLayout root and
 * has no child views to look up. inflate creates the layout unattached, optionally adds it to the
 * parent, and then calls bind.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.welnovel.messenger.web.R;

/**
 * @ClassName NearbyTopClubBinding
 */
public final class NearbyTopClubBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    private NearbyTopClubBinding(
            @NonNull RelativeLayout rootView
    ) {
        this.rootLayout = rootView;
    }

    @NonNull
    public static NearbyTopClubBinding bind(@NonNull View rootView) {
        // There are no child lookups to fail, so the only check is an explicit null check on the
        // root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is not a RelativeLayout.
        return new NearbyTopClubBinding((RelativeLayout) rootView);
    }

    @NonNull
    public static NearbyTopClubBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NearbyTopClubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Inflated with attach false. The optional addView below handles attaching, and a null
        // parent with attach true throws.
        View root = inflater.inflate(R.layout.item_nearby_top_club, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }
}
