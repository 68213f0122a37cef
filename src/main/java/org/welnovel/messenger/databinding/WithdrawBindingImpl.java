/*
 * Binds a withdraw form layout to a view model and a drawables holder. It maps the inflated views
 * into fields, pushes view-model values into them, writes edited text back and turns clicks into
 * view-model calls. Setters and observable callbacks only OR bits into the shared mDirtyFlags
 * under the object lock and then request a rebind. executeBindings later takes and clears those
 * bits, reads only the dirty parts, re-registers each observable it read and updates the matching
 * views. Four inverse listeners write text edits back into the view model, and ten click listeners
 * each carry a source id that onClick turns into one view-model call.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseIntArray;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;

/**
 * Also acts as the target of the ten ClickCallback instances built in the constructor; each one
 * calls back into onClick with its own source id.
 */
public class WithdrawBindingImpl extends WithdrawBinding implements org.welnovel.messenger.generated.callback.ClickCallback.ClickCallbackListener {

    /**
     * Always null because the static block assigns nothing else, so mapBindings gets no included
     * layouts to expand.
     */
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps four view resource ids to binding slots 37 to 40, so mapBindings can find those views
     * by id and place them in those slots of the 41-entry array.
     */
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Root of the layout, taken from slot 0; it gets no bound values and only has its tag cleared.
     */
    @androidx.annotation.NonNull
    private final android.widget.FrameLayout frameContainer;
    /**
     * Slot 2; its image URL comes from the current coin's getPic_url and is reloaded whenever bit
     * 0x40 (the current coin) is dirty.
     */
    @androidx.annotation.NonNull
    private final BackupImageView coinIcon;
    /**
     * Slot 3; shows the full coin name from getCoinName, and its text color is set only on a full
     * rebind.
     */
    @androidx.annotation.NonNull
    private final TextView coinName;
    /**
     * Slot 35; its enabled state follows viewModel.getSubmitEnabled, and its background is the
     * state drawable from profile.
     */
    @androidx.annotation.NonNull
    private final Button confirmButton;
    /**
     * Slot 36; its text and its visibility come from two separate observables, the error message
     * and the error-visible flag, so each can change without the other.
     */
    @androidx.annotation.NonNull
    private final TextView errorText;
    /**
     * Slot 17; as a ConstraintLayout Group it applies the memo-required visibility to every view
     * it references.
     */
    @androidx.annotation.NonNull
    private final Group memoGroup;
    /**
     * Source id 4, attached to switchChainButton; onClick sends id 4 to scanQrCode.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onSwitchChainClick;
    /**
     * Source id 5, attached to nextButton; onClick sends id 5 to showMemoHelp.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onNextClick;
    /**
     * Source id 1, attached to chooseAddressContainer; onClick sends id 1 to showCoinPicker.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onChooseAddressClick;
    /**
     * Source id 3, attached to pasteAddressButton; onClick sends id 3 to pasteAddress.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onPastClick;
    /**
     * Source id 2, attached to clearAddressButton; onClick sends id 2 to clearAddress.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onMaxClick;
    /**
     * Source id 8, attached to allButton; onClick sends id 8 to fillMaxAmount.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onAllClick;
    /**
     * Source id 6, attached to clearMemoButton; onClick sends id 6 to clearMemo.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onDepositClick;
    /**
     * Source id 9, attached to settingsButton; onClick sends id 9 to showWithdrawTips.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onSettingsClick;
    /**
     * Source id 7, attached to pasteMemoButton; onClick sends id 7 to pasteMemo.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onPastSecondClick;
    /**
     * Source id 10, attached to confirmButton; onClick sends id 10 to showPasswordDialog.
     */
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener onConfirmClick;
    /**
     * Runs from the text watcher on addressEdit after each edit. Storing the text fires
     * onFieldChange with local id 3, which sets bit 0x8 and schedules a rebind that writes the
     * same text back. The adapter's setText leaves the view alone when the text has not changed,
     * so the edit does not loop.
     */
    private androidx.databinding.InverseBindingListener addressInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.address: pushes the edited text back into the observable
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(addressEdit);
            // localize variables for thread safety
            // WithdrawViewModel.address
            androidx.databinding.ObservableField<java.lang.String> ViewModelAddress = null;
            // WithdrawViewModel != null
            boolean ViewModelJavaLangObjectNull = false;
            // WithdrawViewModel.address != null
            boolean ViewModelAddressGJavaLangObjectNull = false;
            // WithdrawViewModel
            org.welnovel.ui.wallet.viewModel.WithdrawViewModel ViewModel = mViewModel;

            // The view model is read once into a local, so a concurrent setViewModel cannot swap
            // it between this null check and its use.
            ViewModelJavaLangObjectNull = (ViewModel) != (null);
            if (ViewModelJavaLangObjectNull) {

                ViewModelAddress = ViewModel.getAddress();

                ViewModelAddressGJavaLangObjectNull = (ViewModelAddress) != (null);
                // Without a view model or an address field the typed text is simply not stored, so
                // edits made before setViewModel are lost.
                if (ViewModelAddressGJavaLangObjectNull) {

                    ViewModelAddress.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Runs from the watcher on amountEdit and stores the text in viewModel.amount. The set reaches
     * onFieldChange as local id 10, bit 0x400, and that rebind sets the amount text again.
     */
    private androidx.databinding.InverseBindingListener amountInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.amount: pushes the edited text back into the observable
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(amountEdit);
            // localize variables for thread safety
            // WithdrawViewModel != null
            boolean ViewModelJavaLangObjectNull = false;
            // WithdrawViewModel
            org.welnovel.ui.wallet.viewModel.WithdrawViewModel ViewModel = mViewModel;
            // WithdrawViewModel.amount
            androidx.databinding.ObservableField<java.lang.String> ViewModelAmount = null;
            // WithdrawViewModel.amount != null
            boolean ViewModelAmountGJavaLangObjectNull = false;

            ViewModelJavaLangObjectNull = (ViewModel) != (null);
            if (ViewModelJavaLangObjectNull) {

                ViewModelAmount = ViewModel.getAmount();

                ViewModelAmountGJavaLangObjectNull = (ViewModelAmount) != (null);
                // When either the view model or its amount field is null, the edit is not written
                // anywhere.
                if (ViewModelAmountGJavaLangObjectNull) {

                    ViewModelAmount.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Runs from the watcher on memoEdit and stores the text in viewModel.memo. The set reaches
     * onFieldChange as local id 11, bit 0x800, which also re-evaluates whether clearMemoButton is
     * shown.
     */
    private androidx.databinding.InverseBindingListener memoInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.memo: pushes the edited text back into the observable
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(memoEdit);
            // localize variables for thread safety
            // WithdrawViewModel != null
            boolean ViewModelJavaLangObjectNull = false;
            // WithdrawViewModel.memo
            androidx.databinding.ObservableField<java.lang.String> ViewModelMemo = null;
            // WithdrawViewModel.memo != null
            boolean ViewModelMemoGJavaLangObjectNull = false;
            // WithdrawViewModel
            org.welnovel.ui.wallet.viewModel.WithdrawViewModel ViewModel = mViewModel;

            ViewModelJavaLangObjectNull = (ViewModel) != (null);
            if (ViewModelJavaLangObjectNull) {

                ViewModelMemo = ViewModel.getMemo();

                ViewModelMemoGJavaLangObjectNull = (ViewModelMemo) != (null);
                if (ViewModelMemoGJavaLangObjectNull) {

                    ViewModelMemo.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Watches feeText, not an edit field, and copies its text into viewModel.fee. That observable
     * is local id 4, bit 0x10, which is the same value executeBindings writes into feeText.
     */
    private androidx.databinding.InverseBindingListener arrivalAmountInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.fee: pushes the edited text back into the observable
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(feeText);
            // localize variables for thread safety
            // WithdrawViewModel
            org.welnovel.ui.wallet.viewModel.WithdrawViewModel ViewModel = mViewModel;
            // WithdrawViewModel != null
            boolean ViewModelJavaLangObjectNull = false;
            // WithdrawViewModel.fee != null
            boolean ViewModelFeeGJavaLangObjectNull = false;
            // WithdrawViewModel.fee
            androidx.databinding.ObservableField<java.lang.String> ViewModelFee = null;

            ViewModelJavaLangObjectNull = (ViewModel) != (null);
            if (ViewModelJavaLangObjectNull) {

                ViewModelFee = ViewModel.getFee();

                ViewModelFeeGJavaLangObjectNull = (ViewModelFee) != (null);
                // As in the other inverse listeners, nothing is written when the view model or the
                // fee field is null.
                if (ViewModelFeeGJavaLangObjectNull) {

                    ViewModelFee.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Bits 0x1 to 0x1000 stand for local observable ids 0 to 12 (bit = 1 << id), 0x2000 for
     * profile, 0x4000 for viewModel and 0x8000 for a full rebind. Starting at -1L sets every bit,
     * so hasPendingBindings is true before the first pass. Every read and write is inside
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;

    static {
        // Built once per class load and shared by every instance, because the slot layout is the
        // same for each inflation.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.container, 37);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.ivCoinIcon, 38);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.chainSwitchContainer, 39);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.tvLabelMemo, 40);
    }

    public WithdrawBindingImpl(@androidx.annotation.Nullable
                               androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull
                               android.view.View root) {
        // Asks mapBindings for 41 slots, indices 0 to 40, matching the highest slot (40) that
        // sViewsWithIds uses.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the filled slot array; each view must already sit at the index the casts below
     * expect, otherwise a ClassCastException is thrown.
     */
    private WithdrawBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, java.lang.Object[] bindings) {
        // The 13 is the number of local observable ids, 0 to 12, that onFieldChange and
        // updateRegistration use; the casts after it are passed in the parameter order of the
        // superclass constructor.
        super(bindingComponent, root, 13
                , ((android.widget.EditText) bindings[8])
                , ((android.view.View) bindings[7])
                , ((android.view.View) bindings[22])
                , ((android.widget.EditText) bindings[20])
                , ((android.view.View) bindings[19])
                , ((android.widget.TextView) bindings[21])
                , ((androidx.appcompat.widget.AppCompatImageView) bindings[9])
                , ((androidx.appcompat.widget.AppCompatImageView) bindings[15])
                , ((android.widget.TextView) bindings[10])
                , ((android.widget.TextView) bindings[16])
                , ((androidx.appcompat.widget.AppCompatImageView) bindings[11])
                , ((android.widget.HorizontalScrollView) bindings[5])
                , ((android.widget.LinearLayout) bindings[39])
                , ((androidx.core.widget.NestedScrollView) bindings[37])
                , ((android.widget.FrameLayout) bindings[38])
                , ((androidx.appcompat.widget.AppCompatImageView) bindings[12])
                , ((androidx.appcompat.widget.AppCompatImageView) bindings[29])
                , ((android.widget.EditText) bindings[14])
                , ((android.view.View) bindings[13])
                , ((android.view.View) bindings[1])
                , ((android.widget.TextView) bindings[6])
                , ((android.view.View) bindings[27])
                , ((android.view.View) bindings[26])
                , ((android.widget.TextView) bindings[33])
                , ((android.widget.TextView) bindings[34])
                , ((android.widget.TextView) bindings[24])
                , ((android.widget.TextView) bindings[4])
                , ((android.widget.TextView) bindings[18])
                , ((android.widget.TextView) bindings[32])
                , ((android.widget.TextView) bindings[40])
                , ((android.widget.TextView) bindings[28])
                , ((android.widget.TextView) bindings[30])
                , ((android.widget.TextView) bindings[31])
                , ((android.widget.TextView) bindings[25])
                , ((android.widget.TextView) bindings[23]));
        // The layout tags used to locate views are cleared here, once the views are held in
        // fields.
        this.addressEdit.setTag(null);
        this.addressBackground.setTag(null);
        this.amountDivider.setTag(null);
        this.amountEdit.setTag(null);
        this.amountBackground.setTag(null);
        this.allButton.setTag(null);
        this.clearAddressButton.setTag(null);
        this.clearMemoButton.setTag(null);
        this.pasteAddressButton.setTag(null);
        this.pasteMemoButton.setTag(null);
        this.switchChainButton.setTag(null);
        this.chainTypeScroll.setTag(null);
        this.nextButton.setTag(null);
        this.settingsButton.setTag(null);
        // These views are private to this class, unlike the inherited fields, so they are read
        // from the slot array here.
        this.frameContainer = ((android.widget.FrameLayout) bindings[0]);
        this.frameContainer.setTag(null);
        this.memoGroup = ((androidx.constraintlayout.widget.Group) bindings[17]);
        this.memoGroup.setTag(null);
        this.coinIcon = ((org.welnovel.ui.components.BackupImageView) bindings[2]);
        this.coinIcon.setTag(null);
        this.coinName = ((android.widget.TextView) bindings[3]);
        this.coinName.setTag(null);
        this.confirmButton = ((android.widget.Button) bindings[35]);
        this.confirmButton.setTag(null);
        this.errorText = ((android.widget.TextView) bindings[36]);
        this.errorText.setTag(null);
        this.memoEdit.setTag(null);
        this.memoBackground.setTag(null);
        this.chooseAddressContainer.setTag(null);
        this.chooseAddressText.setTag(null);
        this.feeDivider.setTag(null);
        this.feeBackground.setTag(null);
        this.amountOnArrivalText.setTag(null);
        this.arrivalCoinSymbol.setTag(null);
        this.balanceText.setTag(null);
        this.chainTypeLabel.setTag(null);
        this.paymentQuantityLabel.setTag(null);
        this.amountOnArrivalLabel.setTag(null);
        this.feeLabel.setTag(null);
        this.feeText.setTag(null);
        this.feeCoinSymbol.setTag(null);
        this.balanceCoinName.setTag(null);
        this.availableLabel.setTag(null);
        // Links the root view to this binding so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        onSwitchChainClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 4);
        // Each ClickCallback pairs this object with a fixed source id; the ids must stay in step
        // with the cases in onClick.
        onNextClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 5);
        onChooseAddressClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 1);
        onPastClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 3);
        onMaxClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 2);
        onAllClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 8);
        onDepositClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 6);
        onSettingsClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 9);
        onPastSecondClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 7);
        onConfirmClick = new org.welnovel.messenger.generated.callback.ClickCallback(this, 10);
        // Sets only bit 0x8000 and schedules the first executeBindings, which applies the static
        // text, colors, watchers and listeners along with all bound values.
        invalidateAll();
    }

    /**
     * Stores the drawables holder, then marks bit 0x2000, which is part of mask 0xa000, so the
     * next pass reloads every profile drawable.
     */
    @Override
    public void setProfile(@androidx.annotation.Nullable org.welnovel.ui.wallet.WithdrawFragment.WithdrawDrawables Profile) {
        this.mProfile = Profile;
        synchronized (this) {
            // Only the dirty bit is written under the lock; the field itself is assigned just
            // before it.
            mDirtyFlags |= 0x2000L;
        }
        // 13 is the same variable id that setVariable sends to setProfile.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Every view-model mask (0xc001 to 0xd000) contains bit 0x4000. A new view model therefore
     * re-reads all thirteen observables and re-registers each one, which drops the listeners on
     * the old model's fields.
     */
    @Override
    public void setViewModel(@androidx.annotation.Nullable org.welnovel.ui.wallet.viewModel.WithdrawViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4000L;
        }
        // 18 is the same variable id that setVariable sends to setViewModel.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Sends variable ids 13 and 18 to their setters and returns false for any other id. A value of
     * the wrong type for those ids fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable java.lang.Object variable) {
        boolean variableSet = true;
        if (13 == variableId) {
            setProfile((org.welnovel.ui.wallet.WithdrawFragment.WithdrawDrawables) variable);
        } else if (18 == variableId) {
            setViewModel((org.welnovel.ui.wallet.viewModel.WithdrawViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // Any leftover bit, including the branch-free initial -1L, counts as pending work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns rather than ORs, because bit 0x8000 is in every mask used in executeBindings and by
     * itself refreshes every view.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    /**
     * The local field id is the one given to updateRegistration in executeBindings. Each cast
     * relies on that pairing, for example id 6 always being the selected-coin field. Returning
     * true tells the superclass to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelConfirmEnable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelAmountOnArrival((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2:
                return onChangeViewModelCurrentSelectedBalance((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3:
                return onChangeViewModelAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4:
                return onChangeViewModelFee((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5:
                return onChangeViewModelShowError((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6:
                return onChangeViewModelCurrentCoin((androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo>) object, fieldId);
            case 7:
                return onChangeViewModelCurrentChainType((androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo.Chain>) object, fieldId);
            case 8:
                return onChangeViewModelErrorText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9:
                return onChangeViewModelShowMemo((androidx.databinding.ObservableBoolean) object, fieldId);
            case 10:
                return onChangeViewModelAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11:
                return onChangeViewModelMemo((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 12:
                return onChangeViewModelShowChainType((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * ObservableBoolean and ObservableField report changes with field id 0. Any other id is
     * ignored and false means no rebind is needed.
     */
    private boolean onChangeViewModelConfirmEnable(androidx.databinding.ObservableBoolean ViewModelConfirmEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 1, getReceiveAmount, maps to bit 0x2, which refreshes amountOnArrivalText.
     */
    private boolean onChangeViewModelAmountOnArrival(androidx.databinding.ObservableField<java.lang.String> ViewModelAmountOnArrival, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 2, getBalance, maps to bit 0x4, which refreshes balanceText.
     */
    private boolean onChangeViewModelCurrentSelectedBalance(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentSelectedBalance, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 3, getAddress, maps to bit 0x8, which refreshes addressEdit and
     * clearAddressButton's visibility.
     */
    private boolean onChangeViewModelAddress(androidx.databinding.ObservableField<java.lang.String> ViewModelAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 4, getFee, maps to bit 0x10, which refreshes feeText.
     */
    private boolean onChangeViewModelFee(androidx.databinding.ObservableField<java.lang.String> ViewModelFee, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 5, getErrorVisible, maps to bit 0x20, which refreshes only errorText's visibility.
     */
    private boolean onChangeViewModelShowError(androidx.databinding.ObservableBoolean ViewModelShowError, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 6, getSelectedCoin, maps to bit 0x40, which refreshes the coin icon, the names and
     * the symbol views.
     */
    private boolean onChangeViewModelCurrentCoin(androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo> ViewModelCurrentCoin, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 7, getSelectedChain, maps to bit 0x80, which rebuilds the amount hint.
     */
    private boolean onChangeViewModelCurrentChainType(androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo.Chain> ViewModelCurrentChainTypeObservable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 8, getErrorMessage, maps to bit 0x100, which refreshes errorText's text.
     */
    private boolean onChangeViewModelErrorText(androidx.databinding.ObservableField<java.lang.String> ViewModelErrorText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 9, getMemoRequired, maps to bit 0x200, which refreshes memoGroup's visibility.
     */
    private boolean onChangeViewModelShowMemo(androidx.databinding.ObservableBoolean ViewModelShowMemo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 10, getAmount, maps to bit 0x400, which refreshes amountEdit's text.
     */
    private boolean onChangeViewModelAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelAmount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 11, getMemo, maps to bit 0x800, which refreshes memoEdit and clearMemoButton's
     * visibility.
     */
    private boolean onChangeViewModelMemo(androidx.databinding.ObservableField<java.lang.String> ViewModelMemo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 12, getChainSelectorVisible, maps to bit 0x1000, which refreshes two chain selector
     * views.
     */
    private boolean onChangeViewModelShowChainType(androidx.databinding.ObservableBoolean ViewModelShowChainType, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in three phases: it takes the dirty bits, computes values only for dirty groups, then
     * writes views group by group. A group is redone when its own bit, the viewModel bit 0x4000 or
     * the full-rebind bit 0x8000 is set.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are copied and cleared in one locked step, so a change that arrives during
            // this pass sets new bits and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // profile
        org.welnovel.ui.wallet.WithdrawFragment.WithdrawDrawables profile = this.mProfile;
        // viewModel
        org.welnovel.ui.wallet.viewModel.WithdrawViewModel viewModel = mViewModel;
        // profile.getBackground()
        Drawable profileEditBackground = null;
        // profile.createStateDrawable()
        StateListDrawable profileConfirmBackground = null;
        // profile.getQuestionIcon()
        Drawable profileRightIcon = null;

        // Mask 0xa000 is profile or full rebind. With a null profile the three drawables stay
        // null, and the later 0xa000 block then sets null backgrounds and images.
        if ((dirtyFlags & 0xa000L) != 0 && profile != null) {
            profileEditBackground = profile.getBackground();
            profileConfirmBackground = profile.createStateDrawable();
            profileRightIcon = profile.getQuestionIcon();
        }

        // viewModel.confirmEnable.get()
        boolean viewModelConfirmEnableGet = false;
        // viewModel.amountOnArrival.get()
        java.lang.String viewModelAmountOnArrival = null;
        // viewModel.currentSelectedBalance.get()
        java.lang.String viewModelCurrentSelectedBalance = null;
        // viewModel.address.get()
        java.lang.String viewModelAddress = null;
        // viewModel.address.get().length() > 0 ? VISIBLE : GONE
        int viewModelAddressVisibility = 0;
        // viewModel.fee.get()
        java.lang.String viewModelFee = null;
        // viewModel.showError.get() ? VISIBLE : GONE
        int viewModelShowErrorVisibility = 0;
        // viewModel.currentCoin.get().getCoinName()
        java.lang.String viewModelCurrentCoinGetFullName = null;
        // viewModel.currentCoin.get().getIcon()
        java.lang.String viewModelCurrentCoinGetIcon = null;
        // viewModel.currentCoin.get().getCoinName().split("-")[0]
        java.lang.String viewModelCurrentCoinGetFullNameSplit0 = null;
        // minimum withdraw label + " " + viewModel.currentChainType.get().getMinWithdraw()
        java.lang.String viewModelMinWithdrawHint = null;
        // viewModel.errorText.get()
        java.lang.String viewModelErrorTextGetJavaLangString = null;
        // viewModel.showMemo.get() ? VISIBLE : GONE
        int viewModelShowMemoVisibility = 0;
        // viewModel.amount.get()
        java.lang.String viewModelAmount = null;
        // viewModel.memo.get()
        java.lang.String viewModelMemo = null;
        // viewModel.memo.get().length() > 0 ? VISIBLE : GONE
        int viewModelMemoVisibility = 0;
        // viewModel.showChainType.get() ? VISIBLE : GONE
        int viewModelShowChainTypeVisibility = 0;

        // 0xdfff is every bit from 0x1 to 0x8000 except profile (0x2000), so a profile-only change
        // skips all view-model reads.
        if ((dirtyFlags & 0xdfffL) != 0) {

            // Bit 0x1 for the submit-enabled observable, together with 0x4000 or 0x8000.
            if ((dirtyFlags & 0xc001L) != 0) {

                    // read ViewModel.confirmEnable
                    androidx.databinding.ObservableBoolean viewModelConfirmEnable = (viewModel != null) ? viewModel.getSubmitEnabled() : null;
                    // Registering under local id 0 means later changes to this observable come
                    // back through onFieldChange case 0; a null value unregisters whatever id 0
                    // held.
                    updateRegistration(0, viewModelConfirmEnable);

                    if (viewModelConfirmEnable != null) {
                        // read ViewModel.confirmEnable.get()
                        viewModelConfirmEnableGet = viewModelConfirmEnable.get();
                    }
            }
            // With no view model or no field, the text stays null and amountOnArrivalText is set
            // to null.
            if ((dirtyFlags & 0xc002L) != 0) {

                    // read ViewModel.amountOnArrival
                    androidx.databinding.ObservableField<java.lang.String> viewModelAmountOnArrival1 = (viewModel != null) ? viewModel.getReceiveAmount() : null;
                    updateRegistration(1, viewModelAmountOnArrival1);

                    if (viewModelAmountOnArrival1 != null) {
                        // read ViewModel.amountOnArrival.get()
                        viewModelAmountOnArrival = viewModelAmountOnArrival1.get();
                    }
            }
            // The balance string goes straight into balanceText; it is not formatted here.
            if ((dirtyFlags & 0xc004L) != 0) {

                    // read ViewModel.currentSelectedBalance
                    androidx.databinding.ObservableField<java.lang.String> viewModelCurrentSelectedBalance1 = (viewModel != null) ? viewModel.getBalance() : null;
                    updateRegistration(2, viewModelCurrentSelectedBalance1);

                    if (viewModelCurrentSelectedBalance1 != null) {
                        // read ViewModel.currentSelectedBalance.get()
                        viewModelCurrentSelectedBalance = viewModelCurrentSelectedBalance1.get();
                    }
            }
            // The address value drives both the edit text and whether clearAddressButton is shown.
            if ((dirtyFlags & 0xc008L) != 0) {

                    // read ViewModel.address
                    androidx.databinding.ObservableField<java.lang.String> viewModelAddress1 = (viewModel != null) ? viewModel.getAddress() : null;
                    updateRegistration(3, viewModelAddress1);

                    if (viewModelAddress1 != null) {
                        // read ViewModel.address.get()
                        viewModelAddress = viewModelAddress1.get();
                    }

                    // read ViewModel.address.get().length() > 0
                    boolean viewModelAddressNotEmpty = ((viewModelAddress != null) ? viewModelAddress.length() : 0) > 0;
                // The branch bits 0x200000 and 0x100000 are set only on the local copy;
                // mDirtyFlags is not touched.
                if((dirtyFlags & 0xc008L) != 0) {
                    if(viewModelAddressNotEmpty) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                    // read ViewModel.address.get().length() > 0 ? VISIBLE : GONE
                    viewModelAddressVisibility = ((viewModelAddressNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The fee text read here is the same value that arrivalAmountInverse writes back from
            // feeText.
            if ((dirtyFlags & 0xc010L) != 0) {

                    // read ViewModel.fee
                    androidx.databinding.ObservableField<java.lang.String> viewModelFee1 = (viewModel != null) ? viewModel.getFee() : null;
                    updateRegistration(4, viewModelFee1);

                    if (viewModelFee1 != null) {
                        // read ViewModel.fee.get()
                        viewModelFee = viewModelFee1.get();
                    }
            }
            // A missing flag object leaves the value false, which hides errorText.
            if ((dirtyFlags & 0xc020L) != 0) {

                    // read ViewModel.showError
                    androidx.databinding.ObservableBoolean viewModelShowError = (viewModel != null) ? viewModel.getErrorVisible() : null;
                    updateRegistration(5, viewModelShowError);

                    boolean viewModelShowErrorGet = false;
                    if (viewModelShowError != null) {
                        // read ViewModel.showError.get()
                        viewModelShowErrorGet = viewModelShowError.get();
                    }
                // As with the address, only the local copy gets the branch bits 0x20000 or
                // 0x10000.
                if((dirtyFlags & 0xc020L) != 0) {
                    if(viewModelShowErrorGet) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                    // read ViewModel.showError.get() ? VISIBLE : GONE
                    viewModelShowErrorVisibility = ((viewModelShowErrorGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Both the full coin name and its symbol prefix come from the one coin object read
            // here.
            if ((dirtyFlags & 0xc040L) != 0) {

                    // read ViewModel.currentCoin
                    androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo> viewModelCurrentCoinObservable = (viewModel != null) ? viewModel.getSelectedCoin() : null;
                    updateRegistration(6, viewModelCurrentCoinObservable);

                    org.welnovel.ui.wallet.model.WalletInfo.CoinInfo viewModelCurrentCoin = null;
                    if (viewModelCurrentCoinObservable != null) {
                        // read ViewModel.currentCoin.get()
                        viewModelCurrentCoin = viewModelCurrentCoinObservable.get();
                    }

                    // A null coin leaves the name and icon null, so the coin views are cleared and
                    // coinIcon gets a null URL.
                    if (viewModelCurrentCoin != null) {
                        // read ViewModel.currentCoin.get().getCoinName()
                        viewModelCurrentCoinGetFullName = viewModelCurrentCoin.getCoinName();
                        // read ViewModel.currentCoin.get().getPic_url()
                        viewModelCurrentCoinGetIcon = viewModelCurrentCoin.getPic_url();
                    }

                    // read ViewModel.currentCoin.get().getCoinName().split("-")
                    java.lang.String[] viewModelCurrentCoinGetFullNameSplit = null;
                    // Splitting "ABC-XYZ" on "-" gives ["ABC", "XYZ"], so the symbol views show
                    // "ABC"; a name without "-" gives a one-element array holding the whole name.
                    if (viewModelCurrentCoinGetFullName != null) {
                        viewModelCurrentCoinGetFullNameSplit = viewModelCurrentCoinGetFullName.split("-");
                    }

                    // getFromArray returns the element at index 0, or null when that index is out
                    // of range.
                    if (viewModelCurrentCoinGetFullNameSplit != null) {
                        // read ViewModel.currentCoin.get().getCoinName().split("-")[0]
                        viewModelCurrentCoinGetFullNameSplit0 = getFromArray(viewModelCurrentCoinGetFullNameSplit, 0);
                    }
            }
            // Rebuilt only when the chain or view model changes; amount edits do not change the
            // hint.
            if ((dirtyFlags & 0xc080L) != 0) {

                    // read ViewModel.currentChainType
                    androidx.databinding.ObservableField<org.welnovel.ui.wallet.model.WalletInfo.CoinInfo.Chain> viewModelCurrentChainTypeObservable = (viewModel != null) ? viewModel.getSelectedChain() : null;
                    updateRegistration(7, viewModelCurrentChainTypeObservable);

                    org.welnovel.ui.wallet.model.WalletInfo.CoinInfo.Chain viewModelCurrentChainType = null;
                    if (viewModelCurrentChainTypeObservable != null) {
                        // read ViewModel.currentChainType.get()
                        viewModelCurrentChainType = viewModelCurrentChainTypeObservable.get();
                    }

                    // read ViewModel.currentChainType.get() != null ? ViewModel.currentChainType.get().getMinWithdraw() : null
                    java.lang.String viewModelCurrentChainTypeGetMinWithdraw = ((viewModelCurrentChainType != null) ? (viewModelCurrentChainType.getMinWithdraw()) : (null));

                    // The result is the localized label, one space, then the chain's minimum, and
                    // it is used as amountEdit's hint.
                    viewModelMinWithdrawHint = org.welnovel.messenger.LocaleController.getString("withdrawMinimunAmount", org.welnovel.messenger.web.R.string.wallet_min_withdraw_amount) + " " + viewModelCurrentChainTypeGetMinWithdraw;
            }
            // The message text only; whether errorText is shown is decided separately by bit 0x20.
            if ((dirtyFlags & 0xc100L) != 0) {

                    // read ViewModel.errorText
                    androidx.databinding.ObservableField<java.lang.String> viewModelErrorText = (viewModel != null) ? viewModel.getErrorMessage() : null;
                    updateRegistration(8, viewModelErrorText);

                    if (viewModelErrorText != null) {
                        // read ViewModel.errorText.get()
                        viewModelErrorTextGetJavaLangString = viewModelErrorText.get();
                    }
            }
            // Memo visibility is a flag from the view model, not the memo text's length, which
            // only affects clearMemoButton.
            if ((dirtyFlags & 0xc200L) != 0) {

                    // read ViewModel.showMemo
                    androidx.databinding.ObservableBoolean viewModelShowMemo = (viewModel != null) ? viewModel.getMemoRequired() : null;
                    updateRegistration(9, viewModelShowMemo);

                    boolean viewModelShowMemoGet = false;
                    if (viewModelShowMemo != null) {
                        // read ViewModel.showMemo.get()
                        viewModelShowMemoGet = viewModelShowMemo.get();
                    }
                // Only the local copy gets the branch bits 0x2000000 or 0x1000000.
                if((dirtyFlags & 0xc200L) != 0) {
                    if(viewModelShowMemoGet) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                    // read ViewModel.showMemo.get() ? VISIBLE : GONE
                    viewModelShowMemoVisibility = ((viewModelShowMemoGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // This value becomes amountEdit's text, which is also what amountInverse writes back.
            if ((dirtyFlags & 0xc400L) != 0) {

                    // read ViewModel.amount
                    androidx.databinding.ObservableField<java.lang.String> viewModelAmount1 = (viewModel != null) ? viewModel.getAmount() : null;
                    updateRegistration(10, viewModelAmount1);

                    if (viewModelAmount1 != null) {
                        // read ViewModel.amount.get()
                        viewModelAmount = viewModelAmount1.get();
                    }
            }
            // One memo read feeds both memoEdit's text and clearMemoButton's visibility.
            if ((dirtyFlags & 0xc800L) != 0) {

                    // read ViewModel.memo
                    androidx.databinding.ObservableField<java.lang.String> viewModelMemo1 = (viewModel != null) ? viewModel.getMemo() : null;
                    updateRegistration(11, viewModelMemo1);

                    if (viewModelMemo1 != null) {
                        // read ViewModel.memo.get()
                        viewModelMemo = viewModelMemo1.get();
                    }

                    // read ViewModel.memo.get().length() > 0
                    boolean viewModelMemoLengthGreater = ((viewModelMemo != null) ? viewModelMemo.length() : 0) > 0;
                // For example, a null or "" memo hides clearMemoButton, while "x" shows it; only
                // the local copy gets the bit.
                if((dirtyFlags & 0xc800L) != 0) {
                    if(viewModelMemoLengthGreater) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
                    // read ViewModel.memo.get().length() > 0 ? VISIBLE : GONE
                    viewModelMemoVisibility = ((viewModelMemoLengthGreater) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0xd000 is 0x1000, 0x4000 and 0x8000.
            if ((dirtyFlags & 0xd000L) != 0) {

                    // read ViewModel.showChainType
                    androidx.databinding.ObservableBoolean viewModelShowChainType = (viewModel != null) ? viewModel.getChainSelectorVisible() : null;
                    updateRegistration(12, viewModelShowChainType);

                    boolean viewModelShowChainTypeGet = false;
                    if (viewModelShowChainType != null) {
                        // read ViewModel.showChainType.get()
                        viewModelShowChainTypeGet = viewModelShowChainType.get();
                    }
                // Only the local copy gets the branch bits 0x80000 or 0x40000.
                if((dirtyFlags & 0xd000L) != 0) {
                    if(viewModelShowChainTypeGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                    // read ViewModel.showChainType.get() ? VISIBLE : GONE
                    viewModelShowChainTypeVisibility = ((viewModelShowChainTypeGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8000L) != 0) {
            // This block runs only on a full rebind and sets hints, theme colors, text watchers,
            // listeners and fixed labels. Theme.getColor is read only here, so new colors appear
            // only after invalidateAll.
            this.addressEdit.setHint(org.welnovel.messenger.LocaleController.getString("enterAddressTip", org.welnovel.messenger.web.R.string.wallet_enter_address_tip));
            this.addressEdit.setTextColor(Theme.getColor("key_walletWithdrawCoinTip"));
            this.addressEdit.setHintTextColor(Theme.getColor("key_walletWithdrawInputHint"));
            // Only the after-change listener is passed, so addressInverse runs after each edit and
            // the before and on-change slots stay empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.addressEdit, null, null, null, addressInverse);
            this.amountDivider.setBackground(new ColorDrawable(Theme.getColor("key_daye9e9e9_night414141")));
            this.amountEdit.setTextColor(Theme.getColor("key_walletWithdrawCoinTip"));
            this.amountEdit.setHintTextColor(Theme.getColor("key_walletWithdrawInputHint"));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.amountEdit, null, null, null, amountInverse);
            this.allButton.setOnClickListener(onAllClick);
            // Fixed labels are looked up once per full rebind through LocaleController, with the
            // resource id as the fallback source.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.allButton, org.welnovel.messenger.LocaleController.getString("all", org.welnovel.messenger.web.R.string.wallet_all));
            this.allButton.setTextColor(Theme.getColor("key_global_light_color"));
            // Both clear buttons get a new round-rect drawable with a 20dp radius, built on every
            // full rebind.
            org.welnovel.ui.components.BindingAdapters.setBgDrawable(this.clearAddressButton, Theme.createRoundRectDrawable(org.welnovel.messenger.AndroidUtilities.dp(20f), 0xffb2b2b2));
            // onMaxClick carries source id 2, and onClick routes id 2 to clearAddress.
            this.clearAddressButton.setOnClickListener(onMaxClick);
            org.welnovel.ui.components.BindingAdapters.setBgDrawable(this.clearMemoButton, Theme.createRoundRectDrawable(org.welnovel.messenger.AndroidUtilities.dp(20f), 0xffb2b2b2));
            // onDepositClick carries source id 6, and onClick routes id 6 to clearMemo.
            this.clearMemoButton.setOnClickListener(onDepositClick);
            // The two paste buttons reuse one localized label but carry different source ids, 3
            // and 7.
            this.pasteAddressButton.setOnClickListener(onPastClick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pasteAddressButton, org.welnovel.messenger.LocaleController.getString("past", org.welnovel.messenger.web.R.string.past));
            this.pasteMemoButton.setOnClickListener(onPastSecondClick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pasteMemoButton, org.welnovel.messenger.LocaleController.getString("past", org.welnovel.messenger.web.R.string.past));
            // switchChainButton, nextButton and settingsButton go to scanQrCode, showMemoHelp and
            // showWithdrawTips through ids 4, 5 and 9.
            this.switchChainButton.setOnClickListener(onSwitchChainClick);
            this.nextButton.setOnClickListener(onNextClick);
            this.settingsButton.setOnClickListener(onSettingsClick);
            this.coinName.setTextColor(Theme.getColor("key_global_general_text_color"));
            // confirmButton's listener is attached even while it is disabled; setEnabled controls
            // whether clicks arrive.
            this.confirmButton.setOnClickListener(onConfirmClick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmButton, org.welnovel.messenger.LocaleController.getString("ConfirmWithdraw", org.welnovel.messenger.web.R.string.ConfirmWithdraw));
            this.errorText.setBackground(new ColorDrawable(Theme.getColor("key_walletWithdrawErrorBg")));
            this.errorText.setTextColor(Theme.getColor("key_walletWithdrawError"));
            this.memoEdit.setHint(org.welnovel.messenger.LocaleController.getString("memoTip", org.welnovel.messenger.web.R.string.wallet_memo_tip));
            this.memoEdit.setTextColor(Theme.getColor("key_walletWithdrawCoinTip"));
            this.memoEdit.setHintTextColor(Theme.getColor("key_walletWithdrawInputHint"));
            // The memo watcher feeds memoInverse, matching the address and amount fields above.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.memoEdit, null, null, null, memoInverse);
            // Tapping the address container calls showCoinPicker through source id 1.
            this.chooseAddressContainer.setOnClickListener(onChooseAddressClick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chooseAddressText, org.welnovel.messenger.LocaleController.getString("wallet_choose_address", org.welnovel.messenger.web.R.string.wallet_choose_address));
            this.feeDivider.setBackground(new ColorDrawable(Theme.getColor("key_daye9e9e9_night414141")));
            this.amountOnArrivalText.setTextColor(Theme.getColor("key_global_general_text_color"));
            this.arrivalCoinSymbol.setTextColor(Theme.getColor("key_global_general_text_color"));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chainTypeLabel, org.welnovel.messenger.LocaleController.getString("wallet_deposit_chain_type", org.welnovel.messenger.web.R.string.wallet_deposit_chain_type));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paymentQuantityLabel, org.welnovel.messenger.LocaleController.getString("PaymentQuantity", org.welnovel.messenger.web.R.string.PaymentQuantity));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountOnArrivalLabel, org.welnovel.messenger.LocaleController.getString("amountOnArrival", org.welnovel.messenger.web.R.string.wallet_amount_on_arrival));
            this.amountOnArrivalLabel.setTextColor(Theme.getColor("key_global_general_text_color"));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.feeLabel, org.welnovel.messenger.LocaleController.getString("serviceFee", org.welnovel.messenger.web.R.string.wallet_fee));
            this.feeLabel.setTextColor(Theme.getColor("key_global_general_text_color"));
            this.feeText.setTextColor(Theme.getColor("key_global_general_text_color"));
            // feeText also gets a watcher, so any change to its text, including one made by
            // setText below, is sent to viewModel.fee.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.feeText, null, null, null, arrivalAmountInverse);
            this.feeCoinSymbol.setTextColor(Theme.getColor("key_global_general_text_color"));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.availableLabel, org.welnovel.messenger.LocaleController.getString("wallet_available", org.welnovel.messenger.web.R.string.wallet_available));
        }
        // Written after the value phase, so the text and the clear button's visibility come from
        // the same address read.
        if ((dirtyFlags & 0xc008L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressEdit, viewModelAddress);
            this.clearAddressButton.setVisibility(viewModelAddressVisibility);
        }
        // A single getBackground result is set on five views here. The icon goes to two image
        // views and the state drawable to confirmButton.
        if ((dirtyFlags & 0xa000L) != 0) {
            this.addressBackground.setBackground(profileEditBackground);
            this.amountBackground.setBackground(profileEditBackground);
            org.welnovel.ui.components.BindingAdapters.setImageDrawable(this.nextButton, profileRightIcon);
            org.welnovel.ui.components.BindingAdapters.setImageDrawable(this.settingsButton, profileRightIcon);
            org.welnovel.ui.components.BindingAdapters.setBgDrawable(this.confirmButton, profileConfirmBackground);
            this.memoBackground.setBackground(profileEditBackground);
            this.chooseAddressContainer.setBackground(profileEditBackground);
            this.feeBackground.setBackground(profileEditBackground);
        }
        // With no chain selected the hint still holds the label and a space followed by the
        // concatenated null value.
        if ((dirtyFlags & 0xc080L) != 0) {
            this.amountEdit.setHint(viewModelMinWithdrawHint);
        }
        // Setting the text fires amountInverse, which stores an equal string and starts a rebind
        // where the unchanged text is not set again.
        if ((dirtyFlags & 0xc400L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountEdit, viewModelAmount);
        }
        // The visibility is set before the text, and both come from the memo read above.
        if ((dirtyFlags & 0xc800L) != 0) {
            this.clearMemoButton.setVisibility(viewModelMemoVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memoEdit, viewModelMemo);
        }
        // The chain scroll and its label share one visibility value, so they appear and disappear
        // together.
        if ((dirtyFlags & 0xd000L) != 0) {
            this.chainTypeScroll.setVisibility(viewModelShowChainTypeVisibility);
            this.chainTypeLabel.setVisibility(viewModelShowChainTypeVisibility);
        }
        // Hiding the Group hides every view it references, not only the memo edit.
        if ((dirtyFlags & 0xc200L) != 0) {
            this.memoGroup.setVisibility(viewModelShowMemoVisibility);
        }
        // Full name goes to coinName and balanceCoinName, and the prefix before "-" goes to the
        // two symbol views.
        if ((dirtyFlags & 0xc040L) != 0) {
            org.welnovel.ui.components.BindingAdapters.setImageUrl(this.coinIcon, viewModelCurrentCoinGetIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coinName, viewModelCurrentCoinGetFullName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.arrivalCoinSymbol, viewModelCurrentCoinGetFullNameSplit0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.feeCoinSymbol, viewModelCurrentCoinGetFullNameSplit0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.balanceCoinName, viewModelCurrentCoinGetFullName);
        }
        // When the flag or view model is missing the value is false, so the confirm button is
        // disabled.
        if ((dirtyFlags & 0xc001L) != 0) {
            this.confirmButton.setEnabled(viewModelConfirmEnableGet);
        }
        if ((dirtyFlags & 0xc100L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorText, viewModelErrorTextGetJavaLangString);
        }
        // Kept separate from the text update at bit 0x100, so toggling visibility does not reset
        // the message.
        if ((dirtyFlags & 0xc020L) != 0) {
            this.errorText.setVisibility(viewModelShowErrorVisibility);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountOnArrivalText, viewModelAmountOnArrival);
        }
        if ((dirtyFlags & 0xc004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.balanceText, viewModelCurrentSelectedBalance);
        }
        // This setText fires arrivalAmountInverse through the watcher attached above.
        if ((dirtyFlags & 0xc010L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.feeText, viewModelFee);
        }
    }

    /**
     * Reads mViewModel once, so every case works on the same object, and each one does nothing
     * when it is null. Only case 1 passes the clicked view on.
     */
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // ViewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // ViewModel
        org.welnovel.ui.wallet.viewModel.WithdrawViewModel viewModel = mViewModel;

        // Ids 1 to 10 must match the ClickCallback ids assigned in the constructor; an id outside
        // that range does nothing.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // The clicked view (chooseAddressContainer) is passed to showCoinPicker; no
                    // other case forwards the view.
                    viewModel.showCoinPicker(callbackArg_0);
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from clearAddressButton via onMaxClick.
                    viewModel.clearAddress();
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from pasteAddressButton.
                    viewModel.pasteAddress();
                }
                break;
            }
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from switchChainButton.
                    viewModel.scanQrCode();
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from nextButton.
                    viewModel.showMemoHelp();
                }
                break;
            }
            case 6: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from clearMemoButton via onDepositClick.
                    viewModel.clearMemo();
                }
                break;
            }
            case 7: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from pasteMemoButton.
                    viewModel.pasteMemo();
                }
                break;
            }
            case 8: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from allButton via onAllClick.
                    viewModel.fillMaxAmount();
                }
                break;
            }
            case 9: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from settingsButton.
                    viewModel.showWithdrawTips();
                }
                break;
            }
            case 10: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reached from confirmButton, and only while it is enabled by the submit flag.
                    viewModel.showPasswordDialog();
                }
                break;
            }
        }
    }
}
