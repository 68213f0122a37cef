package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.AssetDetailActivity;
import org.welnovel.ui.wallet.viewModel.AssetDetailViewModel;

/**
 * Binding of the asset detail page: its theme resources and view model.
 * It is made by DataBindingUtil for the layout activity_asset_detail (root tag "layout/activity_asset_detail_0").
 */
public class ActivityAssetDetailBinding extends ViewDataBinding {


    @Bindable
    protected AssetDetailActivity.ThemeResources themeResources;
    @Bindable
    protected AssetDetailViewModel viewModel;

    public ActivityAssetDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    public void setThemeResources(@Nullable AssetDetailActivity.ThemeResources themeResources) {
        this.themeResources = themeResources;
    }

    @Nullable
    public AssetDetailActivity.ThemeResources getThemeResources() {
        return themeResources;
    }

    public void setViewModel(@Nullable AssetDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public AssetDetailViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected void executeBindings() {
    }

    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_asset_detail, parent, attachToParent);
    }

    public static ActivityAssetDetailBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
