package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding for R.layout.ad_banner_item: one page of an ad banner, its image.
 */
public final class AdBannerItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final BackupImageView adImage;

    private AdBannerItemBinding(@NonNull FrameLayout rootView, @NonNull BackupImageView adImage) {
        this.rootView = rootView;
        this.adImage = adImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdBannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ad_banner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdBannerItemBinding bind(@NonNull View rootView) {
        return new AdBannerItemBinding((FrameLayout) rootView, rootView.findViewById(R.id.adImage));
    }
}
