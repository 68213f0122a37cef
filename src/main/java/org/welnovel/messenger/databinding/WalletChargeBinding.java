/*
 * Binds the views of a wallet charge screen to a ChargeViewModel and a ChargeActivity.ChargeTheme,
 * using a long bit mask of dirty flags guarded by synchronized(this). The variable setters and the
 * observable change callbacks only set bits and request a rebind. executeBindings then takes and
 * clears the mask, reads just the values whose bits are set, and pushes them onto the views.
 * Clicks come back through ClickCallback into onClick, keyed by a source id. Each id calls one
 * view model action, and a reusable long-click listener routes QR long presses to the current
 * model. The constructor ends with invalidateAll, so the first pass also applies the theme
 * backgrounds, listeners and localized labels.
 */
package org.welnovel.messenger.databinding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.generated.callback.ClickCallback;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.BindingAdapters;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.wallet.ChargeActivity;
import org.welnovel.ui.wallet.viewModel.ChargeViewModel;

/**
 * Adds the bound fields and rebinding logic on top of ActivityChargeBinding. As the ClickCallback
 * listener, it receives every click on the views that have a listener here.
 */
public class WalletChargeBinding extends ActivityChargeBinding implements ClickCallback.ClickCallbackListener {

    /**
     * Null because the layout pulls in no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to fixed slots 34–39 of the bindings array. These views are reached by id and
     * have no binding expressions of their own.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(org.litepal.R.id.scrollView, 34);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.chainSwitchContainer, 35);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.tvLayout, 36);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.btnLayout, 37);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.barrierMemo, 38);
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.snackView, 39);
    }
    // views
    @NonNull
    private final FrameLayout containerLayout;
    @NonNull
    private final TextView labelText;
    @NonNull
    private final View accentBar;
    @NonNull
    private final LinearLayout addressSwitchLayout;
    @NonNull
    private final TextView valueText;
    @NonNull
    private final View addressSwitchIndicator;
    @NonNull
    private final LinearLayout chainSwitchLayout;
    @NonNull
    private final TextView chainSwitchText;
    @NonNull
    private final View chainSwitchIndicator;
    @NonNull
    private final BackupImageView coinIconView;
    @NonNull
    private final AppCompatImageView copyIconView;
    @NonNull
    private final TextView saveButton;
    @NonNull
    private final LinearLayout copyLayout;
    @NonNull
    private final AppCompatImageView memoIconView;
    @NonNull
    private final TextView copyText;
    @NonNull
    private final TextView coinNameText;
    @NonNull
    private final TextView mainAddressText;
    @NonNull
    private final LinearLayout addressTypeLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener refreshClickListener;
    @Nullable
    private final android.view.View.OnClickListener bitpayClickListener;
    @Nullable
    private final android.view.View.OnClickListener normalClickListener;
    @Nullable
    private final android.view.View.OnClickListener saveClickListener;
    @Nullable
    private final android.view.View.OnClickListener copyMemoClickListener;
    @Nullable
    private final android.view.View.OnClickListener memoClickListener;
    @Nullable
    private final android.view.View.OnClickListener legacyClickListener;
    @Nullable
    private final android.view.View.OnClickListener copyAddressClickListener;
    // cached long click listener bound to the current view model
    private ViewModelLongClickListener viewModelListener;

    /**
     * Resolves all 40 slots (indices 0–39) of the inflated tree into an array, then hands off to
     * the private constructor.
     */
    public WalletChargeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    /**
     * Pulls each view out of the bindings array by its fixed index and casts it to the declared
     * type. A layout change that moves an index breaks these casts.
     */
    private WalletChargeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 11 is the number of observable slots this binding can track. That matches the local
        // field ids 0–10 handled in onFieldChange and used by updateRegistration.
        super(bindingComponent, root, 11
            , (LinearLayout) bindings[8]
            , (Barrier) bindings[38]
            , (FrameLayout) bindings[26]
            , (TextView) bindings[21]
            , (TextView) bindings[22]
            , (LinearLayout) bindings[37]
            , (FrameLayout) bindings[23]
            , (HorizontalScrollView) bindings[7]
            , (LinearLayout) bindings[35]
            , (ConstraintLayout) bindings[5]
            , (AppCompatImageView) bindings[4]
            , (AppCompatImageView) bindings[18]
            , (ConstraintLayout) bindings[30]
            , (NestedScrollView) bindings[34]
            , (ConstraintLayout) bindings[1]
            , (SnackView) bindings[39]
            , (TextView) bindings[31]
            , (TextView) bindings[6]
            , (LinearLayout) bindings[36]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[32]
            );
        
        // Clears the tags on the bound views once their slot has been read, so they are not mapped
        // again.
        this.addrTypeLayout.setTag(null);
        this.btnCopy.setTag(null);
        this.btnCopyAddress.setTag(null);
        this.btnCopyMemo.setTag(null);
        this.btnSave.setTag(null);
        this.chainLayout.setTag(null);
        this.container.setTag(null);
        this.ivArrow.setTag(null);
        this.ivQrCode.setTag(null);
        // Slot 0 is the layout root. It is kept here only to clear its tag.
        this.containerLayout = (android.widget.FrameLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.labelText = (android.widget.TextView) bindings[10];
        this.labelText.setTag(null);
        this.accentBar = (android.view.View) bindings[11];
        this.accentBar.setTag(null);
        this.addressSwitchLayout = (android.widget.LinearLayout) bindings[12];
        this.addressSwitchLayout.setTag(null);
        this.valueText = (android.widget.TextView) bindings[13];
        this.valueText.setTag(null);
        this.addressSwitchIndicator = (android.view.View) bindings[14];
        this.addressSwitchIndicator.setTag(null);
        this.chainSwitchLayout = (android.widget.LinearLayout) bindings[15];
        this.chainSwitchLayout.setTag(null);
        this.chainSwitchText = (android.widget.TextView) bindings[16];
        this.chainSwitchText.setTag(null);
        this.chainSwitchIndicator = (android.view.View) bindings[17];
        this.chainSwitchIndicator.setTag(null);
        this.coinIconView = (org.welnovel.ui.components.BackupImageView) bindings[2];
        this.coinIconView.setTag(null);
        this.copyIconView = (androidx.appcompat.widget.AppCompatImageView) bindings[24];
        this.copyIconView.setTag(null);
        this.saveButton = (android.widget.TextView) bindings[25];
        this.saveButton.setTag(null);
        this.copyLayout = (android.widget.LinearLayout) bindings[27];
        this.copyLayout.setTag(null);
        this.memoIconView = (androidx.appcompat.widget.AppCompatImageView) bindings[28];
        this.memoIconView.setTag(null);
        this.copyText = (android.widget.TextView) bindings[29];
        this.copyText.setTag(null);
        this.coinNameText = (android.widget.TextView) bindings[3];
        this.coinNameText.setTag(null);
        this.mainAddressText = (android.widget.TextView) bindings[33];
        this.mainAddressText.setTag(null);
        this.addressTypeLayout = (android.widget.LinearLayout) bindings[9];
        this.addressTypeLayout.setTag(null);
        this.minLayout.setTag(null);
        this.selectLayout.setTag(null);
        this.tvLabelMin.setTag(null);
        this.tvLabelSelectChainType.setTag(null);
        this.tvMainAddress.setTag(null);
        this.tvMemo.setTag(null);
        this.tvMin.setTag(null);
        // Marks the root so the binding can later be found again from its view.
        setRootTag(root);
        // listeners
        refreshClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 1);
        // Each ClickCallback carries a source id (1–8) that onClick switches on. A listener's
        // field name does not decide which action runs; its id does.
        bitpayClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 3);
        normalClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 2);
        saveClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 8);
        copyMemoClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 6);
        memoClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 7);
        legacyClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 4);
        copyAddressClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 5);
        // Sets the full-invalidation bit and schedules the first binding pass.
        invalidateAll();
    }

    /**
     * Replaces, rather than ORs into, any pending bits with 0x2000 (bit 13). Every section of
     * executeBindings tests a mask that includes that bit, so the next pass recomputes everything.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts as pending, including the full-invalidation bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * Returns false for unknown ids so the caller can tell that the variable is not part of this
     * layout. Ids 13 and 18 match the ids these setters pass to notifyPropertyChanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setChargeData((org.welnovel.ui.wallet.ChargeActivity.ChargeTheme) variable);
        } else if (18 == variableId) {
            setViewModel((org.welnovel.ui.wallet.viewModel.ChargeViewModel) variable);
        } else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChargeData(@Nullable org.welnovel.ui.wallet.ChargeActivity.ChargeTheme Profile) {
        this.chargeData = Profile;
        synchronized(this) {
            // Bit 0x800 marks the theme as changed. Only sections whose masks include it (0x2800
            // and 0x3810) rerun for a theme change alone.
            dirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(13);
        // A rebind is requested even if the same theme object is passed again.
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.ChargeViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1000 is part of every view-model-driven mask (0x30xx). A new model therefore
            // re-reads and re-registers every observable on the next pass.
            dirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Called when a registered observable fires. localFieldId is the slot used in
     * updateRegistration, so slot 0 is the address switch flag and slot 10 the memo. The return
     * value says whether a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot maps to one low bit: slot n sets bit 1 << n. For example, slot 3, the QR
        // bitmap, sets 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeShowAddressSwitch((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeShowChainSwitcher((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeRuleContent((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeQrCodeImage((androidx.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 4 :
                return onChangeActiveAddrType((androidx.databinding.ObservableField<org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType>) object, fieldId);
            case 5 :
                return onChangeCoinName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeMinRecharge((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeShowMemo((androidx.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeMainAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeCoinIcon((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeMemo((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeShowAddressSwitch(androidx.databinding.ObservableBoolean ViewModelShowAddressSwitch, int fieldId) {
        // Only a fieldId of 0 marks the flag. Any other id returns false and leaves the mask
        // unchanged. The same rule holds for the ten handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeShowChainSwitcher(androidx.databinding.ObservableBoolean ViewModelShowChainSwitcher, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 holds the view model's tips text, which ends up in mainAddressText despite the name
     * of this handler.
     */
    private boolean onChangeRuleContent(androidx.databinding.ObservableField<java.lang.String> ViewModelRuleContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQrCodeImage(androidx.databinding.ObservableField<android.graphics.Bitmap> ViewModelQrCodeImage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeActiveAddrType(androidx.databinding.ObservableField<org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType> ViewModelActiveAddrType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCoinName(androidx.databinding.ObservableField<java.lang.String> ViewModelCoinName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMinRecharge(androidx.databinding.ObservableField<java.lang.String> ViewModelMinRecharge, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeShowMemo(androidx.databinding.ObservableBoolean ViewModelShowMemo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainAddress(androidx.databinding.ObservableField<java.lang.String> ViewModelMainAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCoinIcon(androidx.databinding.ObservableField<java.lang.String> ViewModelCoinIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMemo(androidx.databinding.ObservableField<java.lang.String> ViewModelMemo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the rebind request. Each block first tests its mask, reads the needed value with
     * null fallbacks, and the second half applies only the views whose masks hit. Values left at
     * their defaults are pushed when a mask hits but the source is null.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the mask under the lock. A change that arrives during binding sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Local copies keep one pass consistent even if a setter swaps the fields while binding
        // runs.
        ChargeActivity.ChargeTheme chargeData = this.chargeData;
        ChargeViewModel viewModel = this.viewModel;
        // These defaults (null, 0, false) are what reach the views when chargeData or viewModel is
        // null. With no theme, for example, every bound text colour becomes 0.
        Drawable arrowIcon = null;
        int generalTextColor = 0;
        int ruleContentColor = 0;
        int tipTextColor = 0;
        Drawable copyCodeIcon = null;
        Drawable saveCodeIcon = null;
        int memoTextColor = 0;
        int addrTypeLayoutVisibility = 0;
        int chainVisibility = 0;
        String ruleContentGet = null;
        Bitmap qrCodeImageGet = null;
        android.view.View.OnLongClickListener viewModelSaveQrCodeImpl = null;
        boolean activeAddrTypeBITPAY = false;
        boolean activeAddrTypeNORMAL = false;
        boolean activeAddrTypeLEGACY = false;
        int bitpayIndicatorVisibility = 0;
        int normalIndicatorVisibility = 0;
        int legacyIndicatorVisibility = 0;
        String coinNameGet = null;
        String minRechargeGet = null;
        Drawable memoBackground = null;
        int btnCopyVisibility = 0;
        int memoVisibility = 0;
        int addressGravity = 0;
        String mainAddressGet = null;
        String coinIconGet = null;
        String memoGet = null;
        int addressSwitchNormalColor = 0;
        int addressSwitchSelectedColor = 0;
        int normalTextColor = 0;
        int bitpayTextColor = 0;
        int legacyTextColor = 0;

        // Mask 0x2800 is the theme bit or the full-invalidation bit. All theme colours and icons
        // are read together, so any theme change refreshes all of them.
        if ((dirtyFlags & 0x2800L) != 0 && chargeData != null) {
            arrowIcon = chargeData.arrowIcon();
            generalTextColor = chargeData.generalTextColor();
            ruleContentColor = chargeData.ruleContentColor();
            tipTextColor = chargeData.tipTextColor();
            copyCodeIcon = chargeData.copyCodeIcon();
            saveCodeIcon = chargeData.saveCodeIcon();
            memoTextColor = chargeData.memoTextColor();
        }

        // Mask 0x3001 is the observable's own bit, a new view model, or a full invalidation.
        // Example: after setViewModel the mask is 0x1000, 0x1000 & 0x3001 is nonzero, so this
        // block re-registers slot 0 and recomputes the visibility.
        if ((dirtyFlags & 0x3001L) != 0) {
            ObservableBoolean showAddressSwitch = null;
            if (viewModel != null) {
                showAddressSwitch = viewModel.getBchSelected();
            }
            // Moves the slot-0 listener onto the current observable. Passing null drops the old
            // registration, so an old model's changes no longer reach this binding.
            updateRegistration(0, showAddressSwitch);
            boolean showAddressSwitchGet = false;
            if (showAddressSwitch != null) {
                showAddressSwitchGet = showAddressSwitch.get();
            }
            if ((dirtyFlags & 0x3001L) != 0) {
                if (showAddressSwitchGet) {
                    dirtyFlags |= 0x2000000000L;
                } else {
                    dirtyFlags |= 0x1000000000L;
                }
            }
            // A null model or observable reads as false, which hides the address type layout.
            addrTypeLayoutVisibility = showAddressSwitchGet ? View.VISIBLE : View.GONE;
        }
        // Same pattern for slot 1. Multiple chains show the chain picker row and its label;
        // otherwise both are GONE.
        if ((dirtyFlags & 0x3002L) != 0) {
            ObservableBoolean showChainSwitcher = null;
            if (viewModel != null) {
                showChainSwitcher = viewModel.getHasMultipleChains();
            }
            updateRegistration(1, showChainSwitcher);
            boolean showChainSwitcherGet = false;
            if (showChainSwitcher != null) {
                showChainSwitcherGet = showChainSwitcher.get();
            }
            if ((dirtyFlags & 0x3002L) != 0) {
                if (showChainSwitcherGet) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            chainVisibility = showChainSwitcherGet ? View.VISIBLE : View.GONE;
        }
        // Slot 2. A null model leaves ruleContentGet null, which clears the text.
        if ((dirtyFlags & 0x3004L) != 0) {
            ObservableField<String> ruleContent = null;
            if (viewModel != null) {
                ruleContent = viewModel.getTips();
            }
            updateRegistration(2, ruleContent);
            if (ruleContent != null) {
                ruleContentGet = ruleContent.get();
            }
        }
        // Slot 3. A null bitmap is passed on to the image view as-is.
        if ((dirtyFlags & 0x3008L) != 0) {
            ObservableField<Bitmap> qrCodeImage = null;
            if (viewModel != null) {
                qrCodeImage = viewModel.getQrBitmap();
            }
            updateRegistration(3, qrCodeImage);
            if (qrCodeImage != null) {
                qrCodeImageGet = qrCodeImage.get();
            }
        }
        // Mask 0x3000 reruns only for a new model or a full invalidation. The model's identity
        // decides the long-click target, not any of its observables.
        if ((dirtyFlags & 0x3000L) != 0) {
            // Reuses one listener instance and points it at the current model. When the model is
            // null, null is set, which removes the long-click listener from the QR image.
            viewModelSaveQrCodeImpl = (((viewModel == null) ) ? (null) : (((viewModelListener == null) ? (viewModelListener = new ViewModelLongClickListener()) : viewModelListener).withViewModel(viewModel)));
        }
        // Mask 0x3810 adds the theme bit to the address type bit. The text colours below depend on
        // both the selected type and the theme's two switch colours.
        if ((dirtyFlags & 0x3810L) != 0) {
            ObservableField<ChargeViewModel.AddressType> activeAddrType = null;
            if (viewModel != null) {
                activeAddrType = viewModel.getAddressType();
            }
            updateRegistration(4, activeAddrType);
            ChargeViewModel.AddressType activeAddrTypeGet = null;
            if (activeAddrType != null) {
                activeAddrTypeGet = activeAddrType.get();
            }
            // A null type leaves all three flags false, so no switch looks selected.
            activeAddrTypeBITPAY = activeAddrTypeGet == ChargeViewModel.AddressType.BITPAY;
            activeAddrTypeNORMAL = activeAddrTypeGet == ChargeViewModel.AddressType.NORMAL;
            activeAddrTypeLEGACY = activeAddrTypeGet == ChargeViewModel.AddressType.LEGACY;
            // These branch bits record which side each comparison took. The colour block further
            // down tests them to fetch only the colours it needs.
            if ((dirtyFlags & 0x3810L) != 0) {
                if (activeAddrTypeBITPAY) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                if (activeAddrTypeBITPAY) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x3810L) != 0) {
                if (activeAddrTypeNORMAL) {
                    dirtyFlags |= 0x200000000L;
                } else {
                    dirtyFlags |= 0x100000000L;
                }
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                if (activeAddrTypeNORMAL) {
                    dirtyFlags |= 0x800000000L;
                } else {
                    dirtyFlags |= 0x400000000L;
                }
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                if (activeAddrTypeLEGACY) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x3810L) != 0) {
                if (activeAddrTypeLEGACY) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
            // Unselected indicators use INVISIBLE rather than GONE, so the switch rows keep their
            // layout space while only the selected one shows.
            if ((dirtyFlags & 0x3010L) != 0) {
                bitpayIndicatorVisibility = activeAddrTypeBITPAY ? View.VISIBLE : View.INVISIBLE;
                normalIndicatorVisibility = activeAddrTypeNORMAL ? View.VISIBLE : View.INVISIBLE;
                legacyIndicatorVisibility = activeAddrTypeLEGACY ? View.VISIBLE : View.INVISIBLE;
            }
        }
        // Slot 5: the coin type string shown in coinNameText.
        if ((dirtyFlags & 0x3020L) != 0) {
            ObservableField<String> coinName = null;
            if (viewModel != null) {
                coinName = viewModel.getCoinType();
            }
            updateRegistration(5, coinName);
            if (coinName != null) {
                coinNameGet = coinName.get();
            }
        }
        // Slot 6: the minimum recharge string shown in tvMin.
        if ((dirtyFlags & 0x3040L) != 0) {
            ObservableField<String> minRecharge = null;
            if (viewModel != null) {
                minRecharge = viewModel.getMinRecharge();
            }
            updateRegistration(6, minRecharge);
            if (minRecharge != null) {
                minRechargeGet = minRecharge.get();
            }
        }
        // Slot 7 decides between two layouts: address with memo, or address alone.
        if ((dirtyFlags & 0x3080L) != 0) {
            ObservableBoolean showMemo = null;
            if (viewModel != null) {
                showMemo = viewModel.getShowMemo();
            }
            updateRegistration(7, showMemo);
            boolean showMemoGet = false;
            if (showMemo != null) {
                showMemoGet = showMemo.get();
            }
            if ((dirtyFlags & 0x3080L) != 0) {
                if (showMemoGet) {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags |= 0x80000000L;
                } else {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
                    dirtyFlags |= 0x1000000L;
                    dirtyFlags |= 0x40000000L;
                }
            }
            // With a memo, the address and memo lose their rounded background. Without one, they
            // get a 10dp rounded rectangle in the address background colour.
            memoBackground = showMemoGet ? null : Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeAddressBg"));
            // The single copy button appears only when there is no memo. The memo text and its two
            // separate copy buttons appear only with one.
            btnCopyVisibility = showMemoGet ? View.GONE : View.VISIBLE;
            memoVisibility = showMemoGet ? View.VISIBLE : View.GONE;
            // A memo layout aligns the address to the start and centres it vertically. Without a
            // memo it is fully centred.
            addressGravity = showMemoGet ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER;
        }
        // Slot 8: the deposit address text.
        if ((dirtyFlags & 0x3100L) != 0) {
            ObservableField<String> mainAddress = null;
            if (viewModel != null) {
                mainAddress = viewModel.getAddress();
            }
            updateRegistration(8, mainAddress);
            if (mainAddress != null) {
                mainAddressGet = mainAddress.get();
            }
        }
        // Slot 9: a URL string that the image adapter loads into the coin icon.
        if ((dirtyFlags & 0x3200L) != 0) {
            ObservableField<String> coinIcon = null;
            if (viewModel != null) {
                coinIcon = viewModel.getPicUrl();
            }
            updateRegistration(9, coinIcon);
            if (coinIcon != null) {
                coinIconGet = coinIcon.get();
            }
        }
        // Slot 10: the memo text.
        if ((dirtyFlags & 0x3400L) != 0) {
            ObservableField<String> memo = null;
            if (viewModel != null) {
                memo = viewModel.getMemo();
            }
            updateRegistration(10, memo);
            if (memo != null) {
                memoGet = memo.get();
            }
        }
        // Mask 0x330c00000 is the union of the six branch bits set for the three type checks. It
        // can only hit on a pass where the 0x3810 block ran.
        if ((dirtyFlags & 0x330c00000L) != 0) {
            // 0x110400000 is the three "not selected" bits, so the normal colour is read when at
            // least one type is unselected. A null theme leaves it 0.
            if ((dirtyFlags & 0x110400000L) != 0 && chargeData != null) {
                addressSwitchNormalColor = chargeData.addressSwitchNormalColor();
            }
            // 0x220800000 is the three "selected" bits. With no type selected, none is set and the
            // selected colour stays 0 without being read.
            if ((dirtyFlags & 0x220800000L) != 0 && chargeData != null) {
                addressSwitchSelectedColor = chargeData.addressSwitchSelectedColor();
            }
        }
        // Example: with LEGACY active, legacyTextColor gets the selected colour, while BITPAY and
        // NORMAL get the normal colour.
        if ((dirtyFlags & 0x3810L) != 0) {
            bitpayTextColor = activeAddrTypeBITPAY ? addressSwitchSelectedColor : addressSwitchNormalColor;
            legacyTextColor = activeAddrTypeLEGACY ? addressSwitchSelectedColor : addressSwitchNormalColor;
            normalTextColor = activeAddrTypeNORMAL ? addressSwitchSelectedColor : addressSwitchNormalColor;
        }

        // Applies the address type row visibility computed from slot 0.
        if ((dirtyFlags & 0x3001L) != 0) {
            this.addrTypeLayout.setVisibility(addrTypeLayoutVisibility);
        }
        // Only the full-invalidation bit reaches this block. Backgrounds, click listeners and
        // localized labels are set once per invalidateAll, not when the theme or model changes.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.btnCopy.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeCopyBg")));
            this.btnCopyAddress.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeCopyBg")));
            // Source id 5 calls copyAddress.
            this.btnCopyAddress.setOnClickListener(copyAddressClickListener);
            TextViewBindingAdapter.setText(this.btnCopyAddress, LocaleController.getString("wallet_copy_address", org.welnovel.messenger.web.R.string.wallet_copy_address));
            this.btnCopyMemo.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeCopyBg")));
            this.btnCopyMemo.setOnClickListener(copyMemoClickListener);
            TextViewBindingAdapter.setText(this.btnCopyMemo, LocaleController.getString("CopyMemo", org.welnovel.messenger.web.R.string.CopyMemo));
            this.btnSave.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeCopyBg")));
            // btnSave carries source id 7, which calls requestSaveQrCode.
            this.btnSave.setOnClickListener(memoClickListener);
            this.container.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_dayffffff_night1C1C1E")));
            this.accentBar.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(2.0F), Theme.getColor("key_global_theme_color")));
            // Source id 3 selects BITPAY.
            this.addressSwitchLayout.setOnClickListener(bitpayClickListener);
            this.addressSwitchIndicator.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeAddressSwitchSelected")));
            // Source id 4 selects LEGACY.
            this.chainSwitchLayout.setOnClickListener(legacyClickListener);
            this.chainSwitchIndicator.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_walletChargeAddressSwitchSelected")));
            TextViewBindingAdapter.setText(this.saveButton, LocaleController.getString("Save", org.welnovel.messenger.web.R.string.Save));
            // copyLayout carries source id 8, which also calls copyAddress.
            this.copyLayout.setOnClickListener(saveClickListener);
            TextViewBindingAdapter.setText(this.copyText, LocaleController.getString("Copy", org.welnovel.messenger.web.R.string.Copy));
            this.coinNameText.setTextColor(Theme.getColor("key_walletChargeCoinName"));
            // Source id 2 selects NORMAL.
            this.addressTypeLayout.setOnClickListener(normalClickListener);
            this.minLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_dayffffff_night1C1C1E")));
            this.selectLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("key_dayffffff_night1C1C1E")));
            // Source id 1 opens the coin picker.
            this.selectLayout.setOnClickListener(refreshClickListener);
            TextViewBindingAdapter.setText(this.tvLabelMin, LocaleController.getString("MinimumRecharge", org.welnovel.messenger.web.R.string.MinimumRecharge));
            this.tvLabelMin.setTextColor(Theme.getColor("key_global_general_text_color"));
            TextViewBindingAdapter.setText(this.tvLabelSelectChainType, LocaleController.getString("chainType", org.welnovel.messenger.web.R.string.wallet_deposit_chain_type));
            this.tvLabelSelectChainType.setTextColor(Theme.getColor("key_global_general_text_color"));
        }
        // Applies the memo-dependent layout from slot 7 in one go, so buttons, backgrounds and
        // gravity always switch together.
        if ((dirtyFlags & 0x3080L) != 0) {
            this.btnCopy.setVisibility(btnCopyVisibility);
            this.btnCopyAddress.setVisibility(memoVisibility);
            this.btnCopyMemo.setVisibility(memoVisibility);
            this.tvMainAddress.setBackground(memoBackground);
            this.tvMainAddress.setGravity(addressGravity);
            this.tvMemo.setBackground(memoBackground);
            this.tvMemo.setVisibility(memoVisibility);
        }
        // Theme colours and icons are applied on a theme change or full invalidation. copyIconView
        // gets the save icon and memoIconView the copy icon, as the code assigns them.
        if ((dirtyFlags & 0x2800L) != 0) {
            this.btnCopyAddress.setTextColor(tipTextColor);
            this.btnCopyMemo.setTextColor(tipTextColor);
            BindingAdapters.setImageDrawable(this.ivArrow, arrowIcon);
            BindingAdapters.setImageDrawable(this.copyIconView, saveCodeIcon);
            this.saveButton.setTextColor(generalTextColor);
            BindingAdapters.setImageDrawable(this.memoIconView, copyCodeIcon);
            this.copyText.setTextColor(generalTextColor);
            this.mainAddressText.setTextColor(ruleContentColor);
            this.tvMainAddress.setTextColor(memoTextColor);
            this.tvMemo.setTextColor(memoTextColor);
        }
        // The chain row and its label share one visibility value.
        if ((dirtyFlags & 0x3002L) != 0) {
            this.chainLayout.setVisibility(chainVisibility);
            this.tvLabelSelectChainType.setVisibility(chainVisibility);
        }
        // Reapplies the QR bitmap whenever slot 3 or the model changes.
        if ((dirtyFlags & 0x3008L) != 0) {
            BindingAdapters.setImageBitmap(this.ivQrCode, qrCodeImageGet);
        }
        // Attaches, swaps or removes the long-click handler in step with the model reference.
        if ((dirtyFlags & 0x3000L) != 0) {
            this.ivQrCode.setOnLongClickListener(viewModelSaveQrCodeImpl);
        }
        // Text colours use the 0x3810 mask, so they follow both type changes and theme changes.
        if ((dirtyFlags & 0x3810L) != 0) {
            this.labelText.setTextColor(normalTextColor);
            this.valueText.setTextColor(bitpayTextColor);
            this.chainSwitchText.setTextColor(legacyTextColor);
        }
        // Indicator visibility follows only the type or the model, not the theme. accentBar tracks
        // NORMAL.
        if ((dirtyFlags & 0x3010L) != 0) {
            this.accentBar.setVisibility(normalIndicatorVisibility);
            this.addressSwitchIndicator.setVisibility(bitpayIndicatorVisibility);
            this.chainSwitchIndicator.setVisibility(legacyIndicatorVisibility);
        }
        // Passes the URL, possibly null, to the shared image adapter.
        if ((dirtyFlags & 0x3200L) != 0) {
            BindingAdapters.setImageUrl(this.coinIconView, coinIconGet);
        }
        if ((dirtyFlags & 0x3020L) != 0) {
            TextViewBindingAdapter.setText(this.coinNameText, coinNameGet);
        }
        // The tips text from slot 2 is shown in mainAddressText.
        if ((dirtyFlags & 0x3004L) != 0) {
            TextViewBindingAdapter.setText(this.mainAddressText, ruleContentGet);
        }
        // tvMainAddress shows the address from slot 8.
        if ((dirtyFlags & 0x3100L) != 0) {
            TextViewBindingAdapter.setText(this.tvMainAddress, mainAddressGet);
        }
        if ((dirtyFlags & 0x3400L) != 0) {
            TextViewBindingAdapter.setText(this.tvMemo, memoGet);
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            // tvMin shows the minimum recharge from slot 6.
            TextViewBindingAdapter.setText(this.tvMin, minRechargeGet);
        }
    }

    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id given to each ClickCallback in the constructor. Every case
        // reads this.viewModel once into a local, and a click with no view model does nothing.
        switch(sourceId) {
            // Id 1, from selectLayout: opens the coin picker.
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                // Checks the local copy, so a concurrent setViewModel cannot null the reference
                // between the check and the call.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.showCoinPicker();
                }
                break;
            }
            // Id 2, from addressTypeLayout: selects the NORMAL address type.
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectAddressType(((org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType)(org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType.NORMAL)));
                }
                break;
            }
            // Id 3, from addressSwitchLayout: selects BITPAY.
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectAddressType(((org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType)(org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType.BITPAY)));
                }
                break;
            }
            // Id 4, from chainSwitchLayout: selects LEGACY.
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectAddressType(((org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType)(org.welnovel.ui.wallet.viewModel.ChargeViewModel.AddressType.LEGACY)));
                }
                break;
            }
            // Id 5, from btnCopyAddress: copies the address.
            case 5: {
                // localize variables for thread safety
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.copyAddress();
                }
                break;
            }
            // Id 6, from btnCopyMemo: copies the memo.
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.copyMemo();
                }
                break;
            }
            // Id 7, from btnSave: requests saving the QR code.
            case 7: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.requestSaveQrCode();
                }
                break;
            }
            // Id 8, from copyLayout: copies the address, the same action as id 5.
            case 8: {
                // localize variables for thread safety
                // viewModel
                org.welnovel.ui.wallet.viewModel.ChargeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.copyAddress();
                }
                break;
            }
        }
    }
    /**
     * A long-click listener holding one view model reference. One instance is cached per binding
     * and re-pointed on each rebind instead of being created anew.
     */
    public static class ViewModelLongClickListener implements android.view.View.OnLongClickListener{
        private org.welnovel.ui.wallet.viewModel.ChargeViewModel value;
        /**
         * Stores the model and returns this listener, or null for a null model. The caller can set
         * the result directly and a null model clears the listener.
         */
        public ViewModelLongClickListener withViewModel(org.welnovel.ui.wallet.viewModel.ChargeViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View arg0) {
            // Forwards the long-pressed view to the model and returns its result as the "consumed"
            // flag.
            return this.value.showSaveQrMenu(arg0);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffff_ffff_ffff_ffffL;
    /* flag mapping
        flag 0 (0x1L): showAddressSwitch
        flag 1 (0x2L): showChainSwitcher
        flag 2 (0x4L): ruleContent
        flag 3 (0x8L): qrCodeImage
        flag 4 (0x10L): activeAddrType
        flag 5 (0x20L): coinName
        flag 6 (0x40L): minRecharge
        flag 7 (0x80L): showMemo
        flag 8 (0x100L): mainAddress
        flag 9 (0x200L): coinIcon
        flag 10 (0x400L): memo
        flag 11 (0x800L): chargeData
        flag 12 (0x1000L): viewModel
    flag mapping end*/
}
