/*
 * Drives the wallet balance card from an AssetViewModel. setViewModel first drops the callbacks
 * held on the previous model. It then shows the current balance text, wires six click targets and
 * the notice banner, and registers callbacks that keep the text and banner current. bindNotices is
 * the one place that applies loading, updateTime and infoList to the banner; it runs at setup, on
 * each loading change and on every kind of list change. The three callback fields belong to the
 * model last passed in, which is what lets them be removed later.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

/**
 * The balance card of the wallet page (part of activity_wallet_main): its header and content.
 */
public class WalletBalanceLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout balanceHeader;
    @NonNull
    public final android.widget.LinearLayout balanceContent;
    @NonNull
    public final android.widget.TextView balanceText;
    @NonNull
    public final org.welnovel.ui.wallet.view.TextBannerView noticeBanner;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.AssetViewModel viewModel;
    /**
     * All three callbacks are set together in setViewModel, so the non-null check on this one
     * alone decides whether all three are removed.
     */
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback balanceCallback;
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback loadingCallback;
    @Nullable
    private androidx.databinding.ObservableList.OnListChangedCallback<androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item>> infoListCallback;

    public WalletBalanceLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.balanceHeader = root.findViewById(R.id.balanceHeader);
        this.balanceContent = root.findViewById(R.id.balanceContent);
        this.balanceText = root.findViewById(R.id.balanceText);
        this.noticeBanner = root.findViewById(R.id.noticeBanner);
        setRootTag(root);
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.AssetViewModel viewModel) {
        // Unregistering first keeps the old model from updating these views after a switch. The
        // removals use the same instances that were added.
        if (this.viewModel != null && balanceCallback != null) {
            this.viewModel.getBalanceText().removeOnPropertyChangedCallback(balanceCallback);
            this.viewModel.getLoading().removeOnPropertyChangedCallback(loadingCallback);
            this.viewModel.getInfoList().removeOnListChangedCallback(infoListCallback);
        }
        // Stored before the null check, so getViewModel reflects a cleared model too.
        this.viewModel = viewModel;
        if (viewModel == null) {
            return;
        }
        // The total follows the view model's text; the total opens the assets, the buttons their screens.
        balanceText.setText(viewModel.getBalanceText().get());
        // The text was set just before because this callback fires only on later changes. The
        // assignment inside the call keeps the instance so the next setViewModel can remove it.
        viewModel.getBalanceText().addOnPropertyChangedCallback(balanceCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                // Reads the captured model rather than the field, so this callback always shows
                // the text of the model it was registered on.
                balanceText.setText(viewModel.getBalanceText().get());
            }
        });
        balanceText.setOnClickListener(v -> viewModel.onSumClick());
        getRoot().findViewById(R.id.depositButton).setOnClickListener(v -> viewModel.openReceive());
        getRoot().findViewById(R.id.withdrawButton).setOnClickListener(v -> viewModel.openMining());
        getRoot().findViewById(R.id.collectButton).setOnClickListener(v -> viewModel.openAddress());
        getRoot().findViewById(R.id.scanButton).setOnClickListener(v -> viewModel.openSetting());
        getRoot().findViewById(R.id.pwdRedPacketButton).setOnClickListener(v -> viewModel.openSecurity());
        // The notices show while the broadcast is on (loading), each for updateTime; a tap hands the line to urlOpener.
        org.welnovel.ui.components.BindingAdapters.setLooperClickListener(noticeBanner, viewModel.getUrlOpener());
        // Runs once now, because the callbacks below fire only on later changes. The banner's
        // click handler, set just before, is not reapplied by them.
        bindNotices(viewModel);
        viewModel.getLoading().addOnPropertyChangedCallback(loadingCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                bindNotices(viewModel);
            }
        });
        // All five list events, including moves and range edits, lead to one full reapply of the
        // banner rather than a partial update.
        viewModel.getInfoList().addOnListChangedCallback(infoListCallback = new androidx.databinding.ObservableList.OnListChangedCallback<androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item>>() {
            @Override
            public void onChanged(androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item> sender) {
                bindNotices(viewModel);
            }

            @Override
            public void onItemRangeChanged(androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item> sender, int start, int count) {
                bindNotices(viewModel);
            }

            @Override
            public void onItemRangeInserted(androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item> sender, int start, int count) {
                bindNotices(viewModel);
            }

            @Override
            public void onItemRangeMoved(androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item> sender, int from, int to, int count) {
                bindNotices(viewModel);
            }

            @Override
            public void onItemRangeRemoved(androidx.databinding.ObservableList<org.welnovel.ui.wallet.model.WalletInfo.Broadcast.Item> sender, int start, int count) {
                bindNotices(viewModel);
            }
        });
    }

    /**
     * Example: loading true with updateTime 3000 shows the banner and passes 3000 as its interval;
     * loading false sets GONE, so it takes no space. updateTime is read only here, so a change to
     * it alone takes effect at the next loading or list change.
     */
    private void bindNotices(org.welnovel.ui.wallet.viewModel.AssetViewModel viewModel) {
        noticeBanner.setVisibility(viewModel.getLoading().get() ? View.VISIBLE : View.GONE);
        org.welnovel.ui.components.BindingAdapters.setLooperInterval(noticeBanner, viewModel.getUpdateTime().get());
        org.welnovel.ui.components.BindingAdapters.setLooperRes(noticeBanner, viewModel.getInfoList());
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.AssetViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

}
