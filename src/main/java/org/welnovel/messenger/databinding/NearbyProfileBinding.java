/*
 * Data-binding base for activity_nearby_complete_profile that holds a bindable profile of type
 * CompleteProfileFragment.BackgroundState. The static inflate and bind go through ViewDataBinding
 * and DataBindingUtil's default component, which pick the binding class mapped to this layout.
 * Callers then pass state in through setProfile and read it back with getProfile.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.nearby.ui.CompleteProfileFragment;

/**
 * Base for activity_nearby_complete_profile: the root takes the bound profile's background
 * colour. The setter is abstract so the concrete binding marks its dirty bit and rebinds.
 */
public abstract class NearbyProfileBinding extends ViewDataBinding {

    @Bindable
    protected CompleteProfileFragment.BackgroundState profile;

    protected NearbyProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setProfile(@Nullable CompleteProfileFragment.BackgroundState profile);

    @Nullable
    public CompleteProfileFragment.BackgroundState getProfile() {
        return profile;
    }

    @NonNull
    public static NearbyProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NearbyProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the layout id so the data-binding mapper builds the matching binding class, which
        // is then returned as this type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_nearby_complete_profile,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static NearbyProfileBinding bind(@NonNull View view) {
        // bind is given the layout id so the mapper can choose the binding class for this view;
        // the cast relies on that class extending this one.
        return (NearbyProfileBinding) bind(DataBindingUtil.getDefaultComponent(), view,
                R.layout.activity_nearby_complete_profile);
    }
}
