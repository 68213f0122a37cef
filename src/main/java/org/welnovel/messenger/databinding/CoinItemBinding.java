/*
 * Renders one coin row in a focus-selection list and lets its action icon toggle that coin's
 * focus. Three inputs drive it: a CoinItemViewModel supplies the icon URL, the name and the
 * focused state; a ThemeResources supplies colors and the two action icons; a WalletFocusViewModel
 * receives clicks. Setters and observable callbacks OR bits into mDirtyFlags under the object lock
 * and request a rebind. executeBindings snapshots and clears those bits, re-registers observables,
 * and updates only the views whose masks match. onClick forwards a tap to the add view model only
 * when both view models are set.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.messenger.generated.callback.ClickCallback;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.BindingAdapters;
import org.welnovel.ui.wallet.WalletAddFocusFragment;
import org.welnovel.ui.wallet.viewModel.CoinItemViewModel;
import org.welnovel.ui.wallet.viewModel.WalletFocusViewModel;

public class CoinItemBinding extends ItemAddFocusBinding implements ClickCallback.ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView actionIcon;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final View dividerView;
    @NonNull
    private final BackupImageView coinIcon;
    /**
     * A single ClickCallback with source id 1 that forwards taps to onClick. It is attached to
     * actionIcon only during a full rebind.
     */
    @Nullable
    private final View.OnClickListener clickListener;

    /**
     * Bits: 0x1 icon-URL observable, 0x2 coin-type observable, 0x4 focused observable, 0x8
     * walletViewModel, 0x10 focusItem, 0x20 addViewModel, 0x40 full rebind. executeBindings adds
     * 0x80 or 0x100 locally to choose the icon for the unfocused or focused state.
     */
    private long mDirtyFlags = -1;

    public CoinItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CoinItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots, matching localFieldId 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionIcon = (ImageView) bindings[1];
        this.actionIcon.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.dividerView = (View) bindings[3];
        this.dividerView.setTag(null);
        this.coinIcon = (BackupImageView) bindings[4];
        this.coinIcon.setTag(null);
        setRootTag(root);
        clickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable ids 6, 13 and 18 map to the three setters; any other id returns false.
        if (6 == variableId) {
            setWalletViewModel((CoinItemViewModel) variable);
        } else if (13 == variableId) {
            setFocusItem((WalletAddFocusFragment.ThemeResources) variable);
        } else if (18 == variableId) {
            setAddViewModel((WalletFocusViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setWalletViewModel(@Nullable CoinItemViewModel walletViewModel) {
        this.walletViewModel = walletViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setFocusItem(@Nullable WalletAddFocusFragment.ThemeResources focusItem) {
        this.focusItem = focusItem;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setAddViewModel(@Nullable WalletFocusViewModel addViewModel) {
        this.addViewModel = addViewModel;
        synchronized (this) {
            // Bit 0x20 appears in none of executeBindings' masks, because addViewModel is read
            // only when the icon is clicked.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An observable registered under slot n reports here with localFieldId n, and a true
        // result marks the binding dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCoinIcon((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelCoinName((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModelFocused((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCoinIcon(ObservableField<String> ViewModelCoinIcon, int fieldId) {
        // Only fieldId 0, the whole-value change these observables report on set, marks the icon
        // dirty; any other field id is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCoinName(ObservableField<String> ViewModelCoinName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFocused(ObservableBoolean ViewModelFocused, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CoinItemViewModel walletViewModel = this.walletViewModel;
        WalletAddFocusFragment.ThemeResources focusItem = this.focusItem;
        String viewModelCoinIconGet = null;
        String viewModelCoinName = null;
        boolean viewModelFocusedGet = false;
        int focusItemDividerColor = 0;
        int focusItemFocusBgColor = 0;
        int focusItemFocusItemNameColor = 0;
        Drawable focusItemUnaddIcon = null;
        Drawable focusItemAddIcon = null;
        Drawable focusItemUnaddIconFocusItemAddIcon = null;
        // 0x5f gathers every bit whose views read walletViewModel or its observables. Each inner
        // mask joins the full-rebind bit, the view-model bit and one observable bit; for example,
        // 0x49 = 0x40 | 0x8 | 0x1 for the icon URL.
        if ((dirtyFlags & 0x5fL) != 0) {
            if ((dirtyFlags & 0x49L) != 0) {
                ObservableField<String> viewModelCoinIcon = null;
                if (walletViewModel != null) {
                    viewModelCoinIcon = walletViewModel.getPicUrl();
                }
                // Registering on every pass ties slot 0 to whichever field the current view model
                // returns, so swapping view models moves the listener. A null view model registers
                // null, and the icon URL stays null.
                updateRegistration(0, viewModelCoinIcon);
                if (viewModelCoinIcon != null) {
                    viewModelCoinIconGet = viewModelCoinIcon.get();
                }
            }
            if ((dirtyFlags & 0x4aL) != 0) {
                ObservableField<String> viewModelCoinType = null;
                if (walletViewModel != null) {
                    viewModelCoinType = walletViewModel.getCoinType();
                }
                updateRegistration(1, viewModelCoinType);
                if (viewModelCoinType != null) {
                    viewModelCoinName = viewModelCoinType.get();
                }
            }
            // 0x5c also includes focusItem (0x10), because the chosen icon depends on focusItem as
            // well as on the focused state.
            if ((dirtyFlags & 0x5cL) != 0) {
                ObservableBoolean viewModelFocused = null;
                if (walletViewModel != null) {
                    viewModelFocused = walletViewModel.getFocused();
                }
                updateRegistration(2, viewModelFocused);
                if (viewModelFocused != null) {
                    viewModelFocusedGet = viewModelFocused.get();
                }
                // mark which icon the focus state needs
                if (viewModelFocusedGet) {
                    // When focused is true, 0x100 is added so that only getUnaddIcon is read
                    // below; when it is false, 0x80 is added and getAddIcon is read instead.
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        }
        // The colors depend only on focusItem or a full rebind; a null focusItem leaves all three
        // at 0.
        if ((dirtyFlags & 0x50L) != 0) {
            if (focusItem != null) {
                focusItemFocusItemNameColor = focusItem.getFocusItemNameColor();
                focusItemDividerColor = focusItem.getDividerColor();
                focusItemFocusBgColor = focusItem.getFocusBgColor();
            }
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // Either icon stays null when focusItem is null, which clears actionIcon's drawable.
            if ((dirtyFlags & 0x100L) != 0 && focusItem != null) {
                focusItemUnaddIcon = focusItem.getUnaddIcon();
            }
            if ((dirtyFlags & 0x80L) != 0 && focusItem != null) {
                focusItemAddIcon = focusItem.getAddIcon();
            }
        }
        // Trace: setFocusItem alone sets 0x10, which passes 0x5f and 0x5c but not 0x49 or 0x4a.
        // The focused state is re-read, the colors and action icon update, and the name and coin
        // image stay as they were.
        if ((dirtyFlags & 0x5cL) != 0) {
            focusItemUnaddIconFocusItemAddIcon = viewModelFocusedGet ? focusItemUnaddIcon : focusItemAddIcon;
        }
        if ((dirtyFlags & 0x50L) != 0) {
            BindingAdapters.setBgColor(this.rootLayout, focusItemFocusBgColor);
            this.nameText.setTextColor(focusItemFocusItemNameColor);
            BindingAdapters.setBgColor(this.dividerView, focusItemDividerColor);
        }
        // 0x40 is set only by invalidateAll, so the listener is attached on full rebinds such as
        // the one the constructor requests.
        if ((dirtyFlags & 0x40L) != 0) {
            this.actionIcon.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x5cL) != 0) {
            BindingAdapters.setImageDrawable(this.actionIcon, focusItemUnaddIconFocusItemAddIcon);
        }
        if ((dirtyFlags & 0x4aL) != 0) {
            TextViewBindingAdapter.setText(this.nameText, viewModelCoinName);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            BindingAdapters.setImageUrl(this.coinIcon, viewModelCoinIconGet);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // local copies for thread safety
        boolean walletViewModelJavaLangObjectNull = false;
        boolean addViewModelJavaLangObjectNull = false;
        CoinItemViewModel walletViewModel = this.walletViewModel;
        WalletFocusViewModel addViewModel = this.addViewModel;
        addViewModelJavaLangObjectNull = addViewModel != null;

        // The flag is true only when both view models are non-null. A click with either one
        // missing does nothing; otherwise walletViewModel's data is passed to toggleFocus.
        walletViewModelJavaLangObjectNull = (addViewModelJavaLangObjectNull) && (walletViewModel != null);
        if (walletViewModelJavaLangObjectNull) {

            addViewModel.toggleFocus(walletViewModel.getData());
        }
    }
}
