/*
 * Keeps the header of a pay-type selection dialog in step with a CoinTypeDialog.CloseButtonStyle
 * value: its icon fills closeImg and its text color tints the title. Setters and invalidateAll
 * record changes as bits in mDirtyFlags under the object lock, then request a rebind.
 * executeBindings later takes and clears those bits and updates only the views they cover. A full
 * invalidation also applies the themed divider color and the localized title text, which depend on
 * no variable.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.wallet.view.CoinTypeDialog;

public class BuyCoinPayTypeBinding extends DialogPayTypeSelectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Only payTypeList is found by ID, and it is stored at slot 4 of the five-slot array that
        // mapBindings fills; the other views occupy slots 0 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.payTypeList, 4);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View divider;

    /**
     * Bit 0x1 means payType changed and bit 0x2 means a full rebind. The starting value -1 marks
     * every bit until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1;

    public BuyCoinPayTypeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private BuyCoinPayTypeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (RecyclerView) bindings[4]
                , (TextView) bindings[1]
        );
        this.closeImg.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[3];
        this.divider.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    // 13 is the only variable id this layout accepts; any other id returns false so the caller
    // knows nothing was applied.
    if (13 == variableId) {
            setPayType((CoinTypeDialog.CloseButtonStyle) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPayType(@Nullable CoinTypeDialog.CloseButtonStyle payType) {
        this.payType = payType;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * The super call registers 0 observable fields, so no field change ever marks this binding
     * dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CoinTypeDialog.CloseButtonStyle payType = this.payType;
        // Mask 0x3 covers a payType change or a full rebind. A null payType yields a null drawable
        // and color 0, which clears the icon and makes the title text fully transparent.
        if ((dirtyFlags & 0x3L) != 0) {
            Drawable payTypeGetIcon = null;
            int payTypeGetTextColor = 0;
        if (payType != null) {
            payTypeGetIcon = payType.getIcon();
            payTypeGetTextColor = payType.getTextColor();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.closeImg.setImageDrawable(payTypeGetIcon);
            this.title.setTextColor(payTypeGetTextColor);
        }
        }
        // Only a full rebind reaches here, so a later setPayType call alone leaves the divider and
        // title text as they were.
        if ((dirtyFlags & 0x2L) != 0) {
            this.divider.setBackground(new ColorDrawable(Theme.getColor("key_buy_coin_pay_type_divider1")));
            TextViewBindingAdapter.setText(this.title, LocaleController.getString("buyCoinSelectPayType", R.string.buyCoinSelectPayType));
        }
    }

}
