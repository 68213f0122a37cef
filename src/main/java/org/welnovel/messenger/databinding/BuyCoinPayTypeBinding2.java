/*
 * Declares the binding for the pay-type sheet: four views supplied by a subclass, and two nullable
 * variables set through abstract setters. inflate passes buy_coin_pay_type2 to DataBindingUtil,
 * which builds the binding class registered for that layout and returns it as this type.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog;

/**
 * Binding of buy_coin_pay_type2, the pay-type selection sheet: close mark, title, the list of pay
 * types and the title bar (WalletDialogBinding binds it, with the sheet's styles as profile and the
 * sheet itself as view).
 */
public abstract class BuyCoinPayTypeBinding2 extends ViewDataBinding {

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final RecyclerView contentView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final FrameLayout titleLayout;

    /**
     * Both variables may be null, so anything the subclass binds from them has to allow for that.
     */
    @Nullable
    protected BuyCoinPayTypeSelectBottomDialog.ThemeStyles profile;

    @Nullable
    protected BuyCoinPayTypeSelectBottomDialog view;

    /**
     * localFieldCount is passed unchanged to ViewDataBinding and sets how many observable slots
     * the subclass can register.
     */
    protected BuyCoinPayTypeBinding2(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     ImageView closeButton, RecyclerView contentView, TextView titleText, FrameLayout titleLayout) {
        super(bindingComponent, root, localFieldCount);
        this.closeButton = closeButton;
        this.contentView = contentView;
        this.titleText = titleText;
        this.titleLayout = titleLayout;
    }

    public abstract void setProfile(@Nullable BuyCoinPayTypeSelectBottomDialog.ThemeStyles profile);

    public abstract void setView(@Nullable BuyCoinPayTypeSelectBottomDialog view);

    @NonNull
    public static BuyCoinPayTypeBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot goes straight to the inflater, so attaching happens there instead of
        // through an explicit addView.
        return DataBindingUtil.inflate(inflater, R.layout.buy_coin_pay_type2, root, attachToRoot);
    }
}
