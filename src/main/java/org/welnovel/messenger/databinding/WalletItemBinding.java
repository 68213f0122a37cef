/*
 * Binds the wallet card: a header icon and title, a quote RecyclerView, an add-focus button with
 * its label, and a more button. A WalletResources profile supplies the drawables, and a
 * WalletMainViewModel supplies the list adapter, the empty state and the tap handling. Setters and
 * observable callbacks only set bits in dirtyFlags and request a rebind. executeBindings takes and
 * clears the bits and updates just the views they cover. The adapter and empty flag are watched in
 * observable slots 0 and 1, and click callbacks with ids 1 and 2 route the more and add-focus
 * buttons to onClick.
 */
package org.welnovel.messenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class WalletItemBinding extends WalletItemBaseBinding implements org.welnovel.messenger.generated.callback.ClickCallback.ClickCallbackListener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(org.welnovel.messenger.web.R.id.divider, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    private final android.widget.TextView quoteView;
    @NonNull
    private final android.widget.TextView addFocusView;
    @Nullable
    private final android.view.View.OnClickListener openRecordsListener;
    @Nullable
    private final android.view.View.OnClickListener openWalletListener;

    public WalletItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 to 7 hold the tagged views and 8 holds the divider found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private WalletItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: the adapter field in slot 0 and the empty flag
        // in slot 1.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.addFocusButton.setTag(null);
        this.quoteList.setTag(null);
        this.iconView.setTag(null);
        this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.quoteView = (android.widget.TextView) bindings[2];
        this.quoteView.setTag(null);
        this.addFocusView = (android.widget.TextView) bindings[6];
        this.addFocusView.setTag(null);
        this.moreButton.setTag(null);
        this.moreView.setTag(null);
        setRootTag(root);
        // listeners
        openRecordsListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 1);
        openWalletListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 2);
        // Replaces the all-ones initial flags with the full-refresh bit 0x10 and queues the first
        // bind.
        invalidateAll();
    }

    /**
     * Bit 0x10 is part of every mask executeBindings tests, so it forces every view update in one
     * pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Stays true until executeBindings has taken and cleared every pending bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 13 goes to setProfile and 18 to setViewModel, and other ids return false. A
     * value of the wrong type fails its cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setProfile((org.welnovel.ui.main.DigitalWalletView.WalletResources) variable);
        }
        else if (18 == variableId) {
            setViewModel((org.welnovel.ui.wallet.viewModel.WalletMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only mask 0x14 matches bit 0x4, so a new profile refreshes the three drawables and nothing
     * else.
     */
    @Override
    public void setProfile(@Nullable org.welnovel.ui.main.DigitalWalletView.WalletResources Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x8 appears in masks 0x19 and 0x1a. A new view model therefore re-reads its adapter and
     * empty flag and moves both observable registrations to its fields.
     */
    @Override
    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletMainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Slot numbers match the updateRegistration calls: 0 is the adapter field and 1 is the empty
     * flag. Other slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeListAdapter((androidx.databinding.ObservableField<org.welnovel.ui.wallet.adapter.WalletFocusAdapter>) object, fieldId);
            case 1 :
                return onChangeShowEmpty((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, sets a bit; the same holds for the adapter
     * handler below. Other ids return false.
     */
    private boolean onChangeShowEmpty(androidx.databinding.ObservableBoolean ViewModelShowEmpty, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListAdapter(androidx.databinding.ObservableField<org.welnovel.ui.wallet.adapter.WalletFocusAdapter> ViewModelListAdapter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits: 0x1 adapter field, 0x2 empty flag, 0x4 profile, 0x8 view model, 0x10 full refresh.
     * Copying and zeroing the flags under the lock keeps changes that arrive mid-pass for the next
     * pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.graphics.drawable.Drawable profileAddFocusEndDrawable = null;
        androidx.databinding.ObservableBoolean ViewModelShowEmpty = null;
        android.graphics.drawable.Drawable profileAddFocusBackground = null;
        android.graphics.drawable.Drawable themeIconDrawable = null;
        int actionTextColor = 0;
        android.graphics.drawable.Drawable profileMoreBackground = null;
        int addFocusVisibility = 0;
        int quoteListVisibility = 0;

        org.welnovel.ui.wallet.adapter.WalletFocusAdapter ViewModelListAdapterGet = null;
        org.welnovel.ui.main.DigitalWalletView.WalletResources Profile = mProfile;
        boolean ViewModelShowEmptyGet = false;
        androidx.databinding.ObservableField<org.welnovel.ui.wallet.adapter.WalletFocusAdapter> ViewModelListAdapter = null;
        org.welnovel.ui.wallet.viewModel.WalletMainViewModel ViewModel = mViewModel;

        if ((dirtyFlags & 0x14L) != 0) {

                // With a null profile the three drawables stay null, so the button backgrounds and
                // the end icon are cleared.
                if (Profile != null) {
                    profileAddFocusBackground = Profile.getCornerBgDrawable();
                    profileAddFocusEndDrawable = Profile.getAddIcon();
                    profileMoreBackground = Profile.getBottomCornerDrawable();
                }
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Theme values are read only on a full refresh, so a later theme change reaches these
            // views only after invalidateAll.
            actionTextColor = org.welnovel.ui.ActionBar.Theme.getColor(org.welnovel.ui.ActionBar.Theme.key_walletActionText);
            themeIconDrawable = org.welnovel.ui.ActionBar.Theme.walletLogoDrawable;
        }
        if ((dirtyFlags & 0x1bL) != 0) {


                if ((dirtyFlags & 0x19L) != 0) {

                        if (ViewModel != null) {
                            // read ViewModel.listAdapter
                            ViewModelListAdapter = ViewModel.getAdapter();
                        }
                        // Runs even with a null view model, so slot 0 then tracks null and the
                        // list is handed a null adapter.
                        updateRegistration(0, ViewModelListAdapter);


                        if (ViewModelListAdapter != null) {
                            // read ViewModel.listAdapter.get()
                            ViewModelListAdapterGet = ViewModelListAdapter.get();
                        }
                }
                // Example: an empty flag of true makes the add-focus button and its label VISIBLE
                // and the quote list GONE, and false does the reverse. With no view model or no
                // field the flag reads false, so the list shows.
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (ViewModel != null) {
                        // read ViewModel.showEmpty
                        ViewModelShowEmpty = ViewModel.getEmpty();
                    }
                    updateRegistration(1, ViewModelShowEmpty);


                    if (ViewModelShowEmpty != null) {
                        // read ViewModel.showEmpty.get()
                        ViewModelShowEmptyGet = ViewModelShowEmpty.get();
                    }
                    if((dirtyFlags & 0x1aL) != 0) {
                        if(ViewModelShowEmptyGet) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                    }


                        // read ViewModel.showEmpty.get() ? View.VISIBLE : View.GONE
                        addFocusVisibility = ((ViewModelShowEmptyGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read ViewModel.showEmpty.get() ? View.GONE : View.VISIBLE
                        quoteListVisibility = ((ViewModelShowEmptyGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }

        if ((dirtyFlags & 0x10L) != 0) {

            // Click listeners, localized labels and text colours are applied only on a full
            // refresh.
            this.addFocusButton.setOnClickListener(openWalletListener);
            org.welnovel.ui.components.BindingAdapters.setImageDrawable(this.iconView, themeIconDrawable);
            TextViewBindingAdapter.setText(this.quoteView, org.welnovel.messenger.LocaleController.getString("Quote", org.welnovel.messenger.web.R.string.Quote));
            this.quoteView.setTextColor(org.welnovel.ui.ActionBar.Theme.getColor("key_global_general_text_color"));
            TextViewBindingAdapter.setText(this.addFocusView, org.welnovel.messenger.LocaleController.getString("AddFocus", org.welnovel.messenger.web.R.string.AddFocus));
            this.addFocusView.setTextColor(actionTextColor);
            this.moreButton.setOnClickListener(openRecordsListener);
            TextViewBindingAdapter.setText(this.moreView, org.welnovel.messenger.LocaleController.getString("More", org.welnovel.messenger.web.R.string.More));
            this.moreView.setTextColor(actionTextColor);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The button and its label get the same value, so they show or hide together, always
            // opposite the list.
            this.addFocusButton.setVisibility(addFocusVisibility);
            this.quoteList.setVisibility(quoteListVisibility);
            this.addFocusView.setVisibility(addFocusVisibility);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.addFocusButton.setBackground(profileAddFocusBackground);
            TextViewBindingAdapter.setDrawableEnd(this.addFocusView, profileAddFocusEndDrawable);
            this.moreButton.setBackground(profileMoreBackground);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Runs when the adapter field, the view model or a full refresh marks it dirty. A null
            // adapter value is passed through as is.
            org.welnovel.ui.components.BindingAdapters.setAdapter(this.quoteList, ViewModelListAdapterGet);
        }
    }
    /**
     * sourceId 1 opens the records and 2 opens the wallet. Either does nothing while no view model
     * is set, and any other id is ignored.
     */
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel
        org.welnovel.ui.wallet.viewModel.WalletMainViewModel ViewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        if(sourceId == 1) {
            // viewModel != null
            viewModelJavaLangObjectNull = (ViewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                ViewModel.openRecords();
            }
        }
        else if(sourceId == 2) {
            // viewModel != null
            viewModelJavaLangObjectNull = (ViewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                ViewModel.openWallet();
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
