/*
 * Holds typed references to the group-info bottom section: a divider, a TabLayout and a ViewPager
 * under a LinearLayout root. inflate inflates without attaching and adds the root to the parent
 * only when attachToParent is true. bind finds each child by id, stops at the first that is
 * missing, and throws a NullPointerException naming its resource.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.welnovel.messenger.web.R;

public final class LayoutGroupinfoBottomBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final TabLayout groupTabLayout;

    @NonNull
    public final ViewPager groupViewPager;

    /**
     * Parameter names follow the layout ids (groupTablayout, groupViewpager), while the public
     * fields use camel case.
     */
    private LayoutGroupinfoBottomBinding(@NonNull LinearLayout rootView, @NonNull View divider,
            @NonNull TabLayout groupTablayout, @NonNull ViewPager groupViewpager) {
        this.rootView = rootView;
        this.divider = divider;
        this.groupTabLayout = groupTablayout;
        this.groupViewPager = groupViewpager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupinfoBottomBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is inflated without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutGroupinfoBottomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.layout_groupinfo_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutGroupinfoBottomBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it naming the view that was not found.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.group_tablayout;
            TabLayout groupTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (groupTabLayout == null) {
                break missingId;
            }

            id = R.id.group_viewpager;
            ViewPager groupViewPager = ViewBindings.findChildViewById(rootView, id);
            if (groupViewPager == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new LayoutGroupinfoBottomBinding((LinearLayout) rootView, divider,
                    groupTabLayout, groupViewPager);
        }
        // Resolves that id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
