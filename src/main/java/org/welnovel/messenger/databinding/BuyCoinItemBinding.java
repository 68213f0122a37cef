/*
 * Binds a coin-purchase item layout to two variables: a WalletResources profile and a
 * BuyCoinViewModel. It also watches four observables that the view model exposes. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock and updates only the views whose bits are set. The
 * profile supplies the container background, and the view model supplies the title, subtitle, icon
 * URL and container visibility. A click on the container comes back through a ClickCallback to
 * onClick, which asks the view model to open the wallet.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.messenger.generated.callback.ClickCallback;
import org.welnovel.messenger.generated.callback.ClickCallback.ClickCallbackListener;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.BindingAdapters;
import org.welnovel.ui.main.DigitalWalletView.WalletResources;
import org.welnovel.ui.wallet.viewModel.BuyCoinViewModel;

public class BuyCoinItemBinding extends BuyCoinItemBaseBinding implements ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final BackupImageView icon;
    @Nullable
    private final View.OnClickListener clickListener;
    // one bit per observed field and variable; 0x40 forces a full rebind
    private long mDirtyFlags = -1L;

    public BuyCoinItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's four views into an array that the private constructor reads by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private BuyCoinItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 4 matches the four observable slots handled in onFieldChange.
        // bindings[0] is the container, bindings[1] the title and bindings[2] the subtitle.
        super(bindingComponent, root, 4
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
        );
        this.container.setTag(null);
        this.subText.setTag(null);
        this.titleText.setTag(null);
        this.icon = (BackupImageView) bindings[3];
        this.icon.setTag(null);
        setRootTag(root);
        // Source id 1 is handed back to onClick, which does not check it because this is the only
        // listener.
        clickListener = new ClickCallback(this, 1);
        // Sets the full-rebind bit so the first binding pass writes every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-rebind bit, means some view still needs writing.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 13 and 18 are the same ids the two setters pass to notifyPropertyChanged. An unknown
        // id returns false and changes nothing, while a value of the wrong type throws
        // ClassCastException in the cast.
        if (13 == variableId) {
            setProfile((WalletResources) variable);
        } else if (18 == variableId) {
            setViewModel((BuyCoinViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProfile(@Nullable WalletResources Profile) {
        this.profile = Profile;
        synchronized (this) {
            // Sets only the profile bit, so the next pass recomputes just the container
            // background.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable BuyCoinViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x20 is part of every view-model mask (0x61, 0x62, 0x64, 0x68), so a new view model
            // re-reads and re-registers all four observables.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 for title, 1
        // for visibility, 2 for subtitle and 3 for icon. Any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeText((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeAssetsVis((ObservableInt) object, fieldId);
            case 2:
                return onChangeSubText((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeIcon((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeText(ObservableField<String> Text, int fieldId) {
        // fieldId 0 signals a change of the whole observable value. Any other property id returns
        // false and sets no bit, so no rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAssetsVis(ObservableInt AssetsVis, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSubText(ObservableField<String> SubText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIcon(ObservableField<String> Icon, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops earlier bits; 0x40 is in every mask below, so
            // every branch runs anyway.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshotting and clearing under the lock means a change that arrives during the pass
            // sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelAssetsVisInt32 = 0;
        ObservableField<String> viewModelTitle12 = null;
        ObservableField<String> viewModelTitle22 = null;
        String viewModelTitle12JavaLangString = null;
        ObservableInt viewModelAssetsVis = null;
        WalletResources profile = this.profile;
        BuyCoinViewModel viewModel = this.viewModel;
        Drawable profileCardDrawable = null;
        ObservableField<String> viewModelIcon3 = null;
        String viewModelTitle22JavaLangString = null;
        String viewModelIcon3JavaLangString = null;

        // 0x50 is the profile bit or a full rebind. With a null profile the drawable stays null,
        // so setBackground clears the container background.
        if ((dirtyFlags & 0x50L) != 0) {


            if (profile != null) {
                profileCardDrawable = profile.getCardDrawable();
            }
        }
        // 0x6f is the union of the four view-model masks, so when only the profile changed, all
        // observable work is skipped.
        if ((dirtyFlags & 0x6fL) != 0) {


            // Example: if only the title observable fires, dirtyFlags is 0x1. Only this branch and
            // the title setText below match, and the background, visibility, subtitle and icon are
            // left alone.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        viewModelTitle12 = viewModel.getTitle12();
                    }
                    // Registration runs even when the view model is null. A null observable here
                    // drops the slot's earlier registration, so an old view model no longer
                    // triggers rebinds.
                    updateRegistration(0, viewModelTitle12);


                if (viewModelTitle12 != null) {
                    viewModelTitle12JavaLangString = viewModelTitle12.get();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        viewModelAssetsVis = viewModel.getVisibility();
                    }
                    updateRegistration(1, viewModelAssetsVis);


                if (viewModelAssetsVis != null) {
                    // With no view model or observable, visibility stays 0, which is View.VISIBLE.
                    viewModelAssetsVisInt32 = viewModelAssetsVis.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        viewModelTitle22 = viewModel.getTitle22();
                    }
                    updateRegistration(2, viewModelTitle22);


                if (viewModelTitle22 != null) {
                    viewModelTitle22JavaLangString = viewModelTitle22.get();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        viewModelIcon3 = viewModel.getIcon3();
                    }
                    updateRegistration(3, viewModelIcon3);


                if (viewModelIcon3 != null) {
                    viewModelIcon3JavaLangString = viewModelIcon3.get();
                }
            }
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.container.setBackground(profileCardDrawable);
        }
        // The click listener and theme text colors depend on no variable, so they are applied only
        // on a full rebind.
        if ((dirtyFlags & 0x40L) != 0) {

            this.container.setOnClickListener(clickListener);
            this.subText.setTextColor(Theme.getColor("key_global_general_text_color"));
            this.titleText.setTextColor(Theme.getColor("key_global_general_text_color"));
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // The observable int goes straight to setVisibility and is read as a View visibility
            // constant.
            this.container.setVisibility(viewModelAssetsVisInt32);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.subText, viewModelTitle22JavaLangString);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, viewModelTitle12JavaLangString);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            BindingAdapters.setImageUrl(this.icon, viewModelIcon3JavaLangString);
        }
    }

    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // Reads the field once so that the null check and the call use the same instance.
        BuyCoinViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click with no view model set does nothing.
        if (viewModelJavaLangObjectNull) {




            viewModel.openWallet();
        }
    }

}
