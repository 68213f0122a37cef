/*
 * Concrete data binding for the wallet index layout. It fills the views declared by
 * `NewWalletAssetBinding`, routes their clicks to `AssetViewModel` actions, and keeps the balance
 * text and show/hide icon in step with two observables from the view model. Changes come in
 * through `setWalletViewModel` or the observable callbacks; each sets a bit in `dirtyFlags` and
 * requests a rebind. `executeBindings` later takes and clears those bits under the object lock,
 * then updates only the views that depend on them. The `0x10` bit, set at construction and by
 * `invalidateAll`, also applies the fixed texts, colours, backgrounds and click listeners.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.generated.callback.ClickCallback;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.main.DigitalWalletView;
import org.welnovel.ui.wallet.viewModel.AssetViewModel;

public class WalletIndexBinding extends NewWalletAssetBinding implements ClickCallback.ClickCallbackListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewIds = new SparseIntArray();

    static {
        sViewIds.put(R.id.layout_asset, 10);
    }

    @NonNull
    private final FrameLayout frameLayout;
    @Nullable
    private final View.OnClickListener withdrawListener;
    @Nullable
    private final View.OnClickListener chainListener;
    @Nullable
    private final View.OnClickListener pwdRedPacketListener;
    @Nullable
    private final View.OnClickListener scanPayListener;
    @Nullable
    private final View.OnClickListener collectionListener;
    @Nullable
    private final View.OnClickListener rechargeListener;
    @Nullable
    private final View.OnClickListener chainSwitchListener;
    // Pending-change bits: 0x1 hide flag, 0x2 asset value, 0x8 view model, 0x10 full rebind
    private long dirtyFlags = -1;

    public WalletIndexBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // `mapBindings` collects 11 views, indices 0 to 10, into the array the private constructor
        // unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, sViewIds));
    }

    private WalletIndexBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 matches registration slots 0 and 1 used in `executeBindings`.
        // Indices 1 to 10 go to the base class in the order its constructor expects, and index 0
        // stays here as `frameLayout`.
        super(bindingComponent, root, 2
                , (TextView) bindings[7]
                , (TextView) bindings[9]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[8]
                , (View) bindings[4]
                , (ConstraintLayout) bindings[10]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
                , (View) bindings[1]
        );
        // Clears the tags `mapBindings` used to find each view, leaving them free for other use.
        this.btnDeposit.setTag(null);
        this.btnPwdRp.setTag(null);
        this.btnReceive.setTag(null);
        this.btnScan.setTag(null);
        this.btnWithDraw.setTag(null);
        this.functionBackgroundLayout.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.showAmount.setTag(null);
        this.tvAmount.setTag(null);
        this.viewWalletTop.setTag(null);
        // Links the root view to this binding so the binding can later be looked up from the view.
        setRootTag(root);
        this.withdrawListener = new ClickCallback(this, 6);
        this.chainListener = new ClickCallback(this, 2);
        this.pwdRedPacketListener = new ClickCallback(this, 7);
        this.scanPayListener = new ClickCallback(this, 3);
        this.collectionListener = new ClickCallback(this, 4);
        this.rechargeListener = new ClickCallback(this, 5);
        this.chainSwitchListener = new ClickCallback(this, 1);
        // Queues the first full bind; nothing is drawn from the view model until `executeBindings`
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because `0x10` is part of the `0x1b`, `0x1a` and `0x19`
            // masks, so it alone reaches every branch in `executeBindings`.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts, including ones set by observable callbacks since the last
            // `executeBindings`.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable ids 13 and 18 are the only ones this binding accepts; any other id returns
        // false so the caller knows this layout does not use it.
        if (13 == variableId) {
            setMainViewModel((DigitalWalletView.WalletResources) variable);
        } else if (18 == variableId) {
            setWalletViewModel((AssetViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMainViewModel(@Nullable DigitalWalletView.WalletResources Profile) {
        // Only stores the value: no dirty bit is set and no rebind is requested by this call.
        this.mainViewModel = Profile;
    }

    @Override
    public void setWalletViewModel(@Nullable AssetViewModel ViewModel) {
        this.walletViewModel = ViewModel;
        synchronized (this) {
            // Bit `0x8` makes `executeBindings` re-read both observables from the new model and
            // re-register their listeners.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // `localFieldId` is the slot given to `updateRegistration`: 0 for the hide flag, 1 for the
        // balance text; returning true makes the framework schedule a rebind.
        switch (localFieldId) {
        case 0:
            return onHideAssetChanged((ObservableBoolean) object, fieldId);
        case 1:
            return onAssetValueChanged((ObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    private boolean onHideAssetChanged(ObservableBoolean ViewModelHideAsset, int fieldId) {
        // Only `fieldId` 0 sets the bit; other ids return false and schedule nothing.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onAssetValueChanged(ObservableField<CharSequence> ViewModelAssetValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the bits together under the lock, so a change arriving during the
        // view updates sets a fresh bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AssetViewModel walletViewModel = this.walletViewModel;
        CharSequence assetWCC = null;
        Drawable showAmountAndroidBGetDrawableShowAmountGetContextHideAssetVALUEIconWalletInvisibleIconWalletVisible = null;

        if ((dirtyFlags & 0x10L) != 0) {
            // This records the theme choice in the local copy; the full-rebind branch below
            // queries `Theme.isNightTheme()` again for its background.
            dirtyFlags |= Theme.isNightTheme() ? 0x100L : 0x80L;
        }
        // `0x1b` combines the full, view-model, balance and hide bits; with none of them set, the
        // view model is not read at all.
        if ((dirtyFlags & 0x1bL) != 0) {

            // Example: a balance change alone gives `0x2`; `0x2 & 0x1a` is nonzero, so the text is
            // re-read, while `0x2 & 0x19` is zero, so the icon is left as is.
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableField<CharSequence> AssetValue = walletViewModel != null ? walletViewModel.getBalanceText() : null;
                // Re-binds slot 1 to the current model's observable, so a replaced view model's
                // field stops driving this binding; a null value leaves the slot with no
                // observable.
                updateRegistration(1, AssetValue);

                if (AssetValue != null) {
                    assetWCC = AssetValue.get();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableBoolean HideAsset = walletViewModel != null ? walletViewModel.getHideAssets() : null;
                // Stays false when there is no view model or no observable, which selects the
                // visible-eye icon.
                boolean HideAssetVALUE = false;
                updateRegistration(0, HideAsset);

                if (HideAsset != null) {
                    HideAssetVALUE = HideAsset.get();
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (HideAssetVALUE) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }


                // A true hide flag picks `icon_wallet_invisible`, false picks
                // `icon_wallet_visible`; loaded via `AppCompatResources` from the `showAmount`
                // context.
                showAmountAndroidBGetDrawableShowAmountGetContextHideAssetVALUEIconWalletInvisibleIconWalletVisible =
                    AppCompatResources.getDrawable(this.showAmount.getContext(), HideAssetVALUE?R.drawable.icon_wallet_invisible:R.drawable.icon_wallet_visible);
            }
        }
        // Work done only on a full rebind: these values do not depend on either observable.
        if ((dirtyFlags & 0x10L) != 0) {
            this.btnDeposit.setOnClickListener(rechargeListener);
            TextViewBindingAdapter.setText(this.btnDeposit, LocaleController.getString("Recharge", R.string.Recharge));
            this.btnDeposit.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_day333333_nightffffff"));

            this.btnPwdRp.setOnClickListener(pwdRedPacketListener);
            TextViewBindingAdapter.setText(this.btnPwdRp, LocaleController.getString("PwdRedPacket", R.string.PwdRedPacket));
            this.btnPwdRp.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_day333333_nightffffff"));

            this.btnReceive.setOnClickListener(collectionListener);
            TextViewBindingAdapter.setText(this.btnReceive, LocaleController.getString("CollectionCode", R.string.CollectionCode));
            this.btnReceive.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_day333333_nightffffff"));

            this.btnScan.setOnClickListener(scanPayListener);
            TextViewBindingAdapter.setText(this.btnScan, LocaleController.getString("ScanForPay", R.string.ScanForPay));
            this.btnScan.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_day333333_nightffffff"));

            this.btnWithDraw.setOnClickListener(withdrawListener);
            TextViewBindingAdapter.setText(this.btnWithDraw, LocaleController.getString("wallet_withdraw", R.string.wallet_withdraw));
            this.btnWithDraw.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_day333333_nightffffff"));

            // Rounded background with a 14dp corner radius in the theme's card colour.
            this.functionBackgroundLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(14.0F), Theme.getColor("key_dayffffff_night1C1C1E")));

            // `showAmount` clicks carry source 2, which calls `toggleHide`; `tvAmount` clicks
            // carry source 1, which calls `onSumClick`.
            this.showAmount.setOnClickListener(chainListener);
            this.tvAmount.setOnClickListener(chainSwitchListener);
            this.viewWalletTop.setBackground(AppCompatResources.getDrawable(this.viewWalletTop.getContext(),Theme.isNightTheme()?R.drawable.bg_wallet_index_night:R.drawable.bg_wallet_index_day));
        }
        // Uses the same `0x19` mask as the branch that computed the drawable, so it is set only in
        // a pass that just loaded it.
        if ((dirtyFlags & 0x19L) != 0) {
            this.showAmount.setImageDrawable(showAmountAndroidBGetDrawableShowAmountGetContextHideAssetVALUEIconWalletInvisibleIconWalletVisible);
        }
        // `assetWCC` stays null when there is no view model or the observable holds null, and that
        // null is passed on to the text view.
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.tvAmount, assetWCC);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
        case 1: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.onSumClick();
            }
            break;
        }
        case 2: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.toggleHide();
            }
            break;
        }
        case 3: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.openMining();
            }
            break;
        }
        case 4: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.openAddress();
            }
            break;
        }
        case 5: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.openReceive();
            }
            break;
        }
        case 6: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.openSetting();
            }
            break;
        }
        case 7: {
            AssetViewModel vm = this.walletViewModel;
            boolean walletViewModelJavaLangObjectNull = false;
            walletViewModelJavaLangObjectNull = (vm) != (null);
            if (walletViewModelJavaLangObjectNull) {
                vm.openSecurity();
            }
            break;
        }
        }
    }

}
