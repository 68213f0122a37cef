package org.welnovel.messenger.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.ui.ActionBar.Theme;

/**
 * Binds one quote row: five text views plus a clickable container. Dirty bits are 0x1 gainStr, 0x2
 * curprice, 0x4 amountStr, 0x8 price, 0x10 pair, 0x20 trend, 0x40 profile, 0x80 quoteViewModel,
 * 0x100 viewModel and 0x200 full rebind. 0x400 and 0x800 are set only on q's local copy, to choose
 * the fall or rise background.
 */
public class QuoteInfoBinding extends QuotesItemBinding implements org.welnovel.messenger.generated.callback.ClickCallback.ClickCallbackListener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout container;
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public QuoteInfoBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the number of view slots mapBindings fills, so the indices used below must stay
        // within 0..5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private QuoteInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to locate each view, so the views carry no layout
        // markers afterwards.
        this.container.setTag(null);
        this.gainView.setTag(null);
        this.pairView.setTag(null);
        this.curPriceView.setTag(null);
        this.priceView.setTag(null);
        this.amountView.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 1);
        // Marks everything for the first full bind. This replaces the all-ones initial value of
        // the field with 0x200.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, because 0x200 is in every mask q tests, so
                // pending partial bits are covered by the full rebind.
                dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is pending, meaning the next q would change something.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false. A value of the wrong type for a known id throws
        // ClassCastException from the cast.
        if (13 == variableId) {
            setProfile((org.welnovel.ui.wallet.QuoteListFragment.QuoteIndicators) variable);
        }
        else if (14 == variableId) {
            setQuoteViewModel((org.welnovel.ui.wallet.adapter.QuoteItemViewModel) variable);
        }
        else if (18 == variableId) {
            setViewModel((org.welnovel.ui.wallet.viewModel.QuotesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProfile(@Nullable org.welnovel.ui.wallet.QuoteListFragment.QuoteIndicators Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            // Profile only supplies the trend backgrounds, so its bit is in mask 0x2e0 and in none
            // of the text masks.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setQuoteViewModel(@Nullable org.welnovel.ui.wallet.adapter.QuoteItemViewModel QuoteViewModel) {
        this.mQuoteViewModel = QuoteViewModel;
        synchronized(this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.QuotesViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in no mask q tests, so a new view model repaints nothing. It is read only
            // in onClick.
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId equals the index given to updateRegistration in q, and the two must be
        // changed together.
        switch (localFieldId) {
            case 0 :
                return onChangeGainStr((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeCurPrice((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeAmountStr((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangePrice((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangePair((androidx.databinding.ObservableField<java.lang.CharSequence>) object, fieldId);
            case 5 :
                return onChangeTrend((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange handler marks its bit only for fieldId 0. Any other id is ignored and reported
     * as no change.
     */
    private boolean onChangeGainStr(androidx.databinding.ObservableField<java.lang.String> QuoteViewModelGainStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCurPrice(androidx.databinding.ObservableField<java.lang.String> QuoteViewModelCurprice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAmountStr(androidx.databinding.ObservableField<java.lang.String> QuoteViewModelAmountStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrice(androidx.databinding.ObservableField<java.lang.String> QuoteViewModelPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePair(androidx.databinding.ObservableField<java.lang.CharSequence> QuoteViewModelPair, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTrend(androidx.databinding.ObservableBoolean QuoteViewModelTrend, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while q runs sets a
            // fresh bit for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String QuoteViewModelCurpriceGet = null;
        androidx.databinding.ObservableField<java.lang.String> QuoteViewModelCurprice = null;
        java.lang.String QuoteViewModelPriceGet = null;
        java.lang.CharSequence QuoteViewModelPairGet = null;
        java.lang.String QuoteViewModelGainStrGet = null;
        boolean dynamicboolean = false;
        org.welnovel.ui.wallet.QuoteListFragment.QuoteIndicators Profile = mProfile;
        java.lang.String QuoteViewModelAmountStrGet = null;
        androidx.databinding.ObservableBoolean QuoteViewModelTrend = null;
        org.welnovel.ui.wallet.adapter.QuoteItemViewModel QuoteViewModel = mQuoteViewModel;
        androidx.databinding.ObservableField<java.lang.String> QuoteViewModelGainStr = null;
        androidx.databinding.ObservableField<java.lang.String> QuoteViewModelAmountStr = null;
        androidx.databinding.ObservableField<java.lang.String> QuoteViewModelPrice = null;
        androidx.databinding.ObservableField<java.lang.CharSequence> QuoteViewModelPair = null;
        Drawable ProfileFallBackground = null;
        Drawable ProfileRiseBackground = null;
        Drawable trendBackground = null;

        // 0x2ff is every input bit except viewModel (0x100).
        if ((dirtyFlags & 0x2ffL) != 0) {


            // 0x281 = full rebind | quoteViewModel | gainStr. The other text blocks follow the
            // same pattern with their own field bit, e.g. 0x282 for curprice.
            if ((dirtyFlags & 0x281L) != 0) {

                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.gainStr
                        QuoteViewModelGainStr = QuoteViewModel.getGainStr();
                    }
                    // Called even with null, so the listener on a previous view model's field is
                    // dropped. A null view model leaves the text null.
                    updateRegistration(0, QuoteViewModelGainStr);


                    if (QuoteViewModelGainStr != null) {
                        // read QuoteViewModel.gainStr.get()
                        QuoteViewModelGainStrGet = QuoteViewModelGainStr.get();
                    }
            }
            if ((dirtyFlags & 0x282L) != 0) {

                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.curprice
                        QuoteViewModelCurprice = QuoteViewModel.getCurprice();
                    }
                    updateRegistration(1, QuoteViewModelCurprice);


                    if (QuoteViewModelCurprice != null) {
                        // read QuoteViewModel.curprice.get()
                        QuoteViewModelCurpriceGet = QuoteViewModelCurprice.get();
                    }
            }
            if ((dirtyFlags & 0x284L) != 0) {

                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.amountStr
                        QuoteViewModelAmountStr = QuoteViewModel.getAmountStr();
                    }
                    updateRegistration(2, QuoteViewModelAmountStr);


                    if (QuoteViewModelAmountStr != null) {
                        // read QuoteViewModel.amountStr.get()
                        QuoteViewModelAmountStrGet = QuoteViewModelAmountStr.get();
                    }
            }
            if ((dirtyFlags & 0x288L) != 0) {

                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.price
                        QuoteViewModelPrice = QuoteViewModel.getPrice();
                    }
                    updateRegistration(3, QuoteViewModelPrice);


                    if (QuoteViewModelPrice != null) {
                        // read QuoteViewModel.price.get()
                        QuoteViewModelPriceGet = QuoteViewModelPrice.get();
                    }
            }
            if ((dirtyFlags & 0x290L) != 0) {

                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.pair
                        QuoteViewModelPair = QuoteViewModel.getPair();
                    }
                    updateRegistration(4, QuoteViewModelPair);


                    if (QuoteViewModelPair != null) {
                        // read QuoteViewModel.pair.get()
                        QuoteViewModelPairGet = QuoteViewModelPair.get();
                    }
            }
            // 0x2e0 adds profile (0x40) to trend, because the background depends on both values.
            if ((dirtyFlags & 0x2e0L) != 0) {


                    if (QuoteViewModel != null) {
                        // read QuoteViewModel.trend
                        QuoteViewModelTrend = QuoteViewModel.getTrend();
                    }
                    updateRegistration(5, QuoteViewModelTrend);


                    // A null view model or trend leaves this false, which selects the fall
                    // background.
                    if (QuoteViewModelTrend != null) {
                        // read QuoteViewModel.trend.get()
                        dynamicboolean = QuoteViewModelTrend.get();
                    }
                if((dirtyFlags & 0x2e0L) != 0) {
                    // Only the drawable for the current trend gets a bit, so Profile is asked for
                    // just one of the two.
                    if(dynamicboolean) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }
        }

        if ((dirtyFlags & 0xc00L) != 0) {

                if((dirtyFlags & 0x400L) != 0) {

                        // With a null Profile the chosen background stays null, and the gain
                        // view's background is cleared.
                        if (Profile != null) {
                            ProfileFallBackground = Profile.getFallBackground();
                        }
                }
                if((dirtyFlags & 0x800L) != 0) {

                        if (Profile != null) {
                            ProfileRiseBackground = Profile.getRiseBackground();
                        }
                }
        }
        if ((dirtyFlags & 0x2e0L) != 0) {
                // the trend flag picks which background the gain view shows
                if(dynamicboolean) {
                        trendBackground = ProfileRiseBackground;
                }
                else {
                        trendBackground = ProfileFallBackground;
                }
        }
        // The listener and theme colors are applied only on a full rebind, so they are set again
        // only after f0.
        if ((dirtyFlags & 0x200L) != 0) {

            this.container.setOnClickListener(clickListener);
            this.pairView.setTextColor(Theme.getColor("key_global_general_text_color"));
            this.curPriceView.setTextColor(Theme.getColor("key_global_general_text_color"));
        }
        if ((dirtyFlags & 0x2e0L) != 0) {

            this.gainView.setBackground(trendBackground);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            TextViewBindingAdapter.setText(this.gainView, QuoteViewModelGainStrGet);
        }
        if ((dirtyFlags & 0x290L) != 0) {

            TextViewBindingAdapter.setText(this.pairView, QuoteViewModelPairGet);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            TextViewBindingAdapter.setText(this.curPriceView, QuoteViewModelCurpriceGet);
        }
        if ((dirtyFlags & 0x288L) != 0) {

            TextViewBindingAdapter.setText(this.priceView, QuoteViewModelPriceGet);
        }
        if ((dirtyFlags & 0x284L) != 0) {

            TextViewBindingAdapter.setText(this.amountView, QuoteViewModelAmountStrGet);
        }
    }
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // There is a single listener with source id 1, so sourceId is not checked. The fields are
        // read at click time, so the most recently set models are used.
        org.welnovel.ui.wallet.adapter.QuoteItemViewModel QuoteViewModel = mQuoteViewModel;
        org.welnovel.ui.wallet.viewModel.QuotesViewModel ViewModel = mViewModel;
        // viewModel != null
        boolean ViewModelJavaLangObjectNull = false;
        // quoteViewModel != null
        boolean QuoteViewModelJavaLangObjectNull = false;



        QuoteViewModelJavaLangObjectNull = (QuoteViewModel) != (null);
        ViewModelJavaLangObjectNull = (ViewModel) != (null);
        // Both models must be present, otherwise the click is dropped without effect.
        if ((ViewModelJavaLangObjectNull) && (QuoteViewModelJavaLangObjectNull)) {


            ViewModel.openCoinDetail(QuoteViewModel.getQuote());
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
