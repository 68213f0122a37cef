/*
 * Wraps the activity_wallet_layout_v2 layout, whose root is a ScrollView. bind looks up twelve
 * required child views by id, stopping at the first one that is absent, and hands them to the
 * private constructor, which stores them in final fields. Both inflate overloads build the view
 * tree and then call bind, so they share its checks and its NullPointerException. Callers read the
 * public fields directly; none is reassigned after construction.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class WalletLayoutV2Binding implements ViewBinding {
    @androidx.annotation.NonNull
    private final ScrollView rootView;

    @androidx.annotation.NonNull
    public final TextView btnRecharge;

    /**
     * Spelled btnWithDraw with a capital D to match R.id.btnWithDraw, while ivWithdraw and
     * layoutWithdraw use a lowercase d; each field name must match its id exactly.
     */
    @androidx.annotation.NonNull
    public final TextView btnWithDraw;

    @androidx.annotation.NonNull
    public final TextView coinBagView;

    /**
     * Typed as plain View, so bind takes it without a cast and any view class in the layout
     * satisfies it; only its presence is checked.
     */
    @androidx.annotation.NonNull
    public final View dividerView;

    @androidx.annotation.NonNull
    public final ImageView ivRecharge;

    @androidx.annotation.NonNull
    public final ImageView ivWithdraw;

    @androidx.annotation.NonNull
    public final RelativeLayout layoutRecharge;

    @androidx.annotation.NonNull
    public final RelativeLayout layoutWithdraw;

    @androidx.annotation.NonNull
    public final RelativeLayout rechargeAndWithdrawContainer;

    @androidx.annotation.NonNull
    public final TextView tvReceive;

    @androidx.annotation.NonNull
    public final TextView tvWallet;

    @androidx.annotation.NonNull
    public final LinearLayout walletContainer;

    /**
     * The parameters must stay in the same order as the arguments in bind; several share a type
     * (five TextView, three RelativeLayout), so a swap would still compile but would store the
     * wrong view.
     */
    private WalletLayoutV2Binding(@androidx.annotation.NonNull ScrollView rootView,
            @androidx.annotation.NonNull TextView btnRecharge,
            @androidx.annotation.NonNull TextView btnWithDraw,
            @androidx.annotation.NonNull TextView coinBagView,
            @androidx.annotation.NonNull View dividerView,
            @androidx.annotation.NonNull ImageView ivRecharge,
            @androidx.annotation.NonNull ImageView ivWithdraw,
            @androidx.annotation.NonNull RelativeLayout layoutRecharge,
            @androidx.annotation.NonNull RelativeLayout layoutWithdraw,
            @androidx.annotation.NonNull RelativeLayout rechargeAndWithdrawContainer,
            @androidx.annotation.NonNull TextView tvReceive, @androidx.annotation.NonNull TextView tvWallet,
            @androidx.annotation.NonNull LinearLayout walletContainer) {
        this.rootView = rootView;
        this.btnRecharge = btnRecharge;
        this.btnWithDraw = btnWithDraw;
        this.coinBagView = coinBagView;
        this.dividerView = dividerView;
        this.ivRecharge = ivRecharge;
        this.ivWithdraw = ivWithdraw;
        this.layoutRecharge = layoutRecharge;
        this.layoutWithdraw = layoutWithdraw;
        this.rechargeAndWithdrawContainer = rechargeAndWithdrawContainer;
        this.tvReceive = tvReceive;
        this.tvWallet = tvWallet;
        this.walletContainer = walletContainer;
    }

    @androidx.annotation.NonNull
    public static WalletLayoutV2Binding bind(@androidx.annotation.NonNull View rootView) {
        // Stops at the first required child view that is missing and reports its resource name.
        int id;
        // Lookups follow field order; for example, if only tvReceive were absent, the first nine
        // checks would pass, id would be R.id.tvReceive at the break, and that name would appear
        // in the message.
        missingId: {
            id = R.id.btnRecharge;
            TextView btnRecharge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnRecharge == null) {
                break missingId;
            }

            id = R.id.btnWithDraw;
            TextView btnWithDraw = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnWithDraw == null) {
                break missingId;
            }

            id = R.id.coinBagView;
            TextView coinBagView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (coinBagView == null) {
                break missingId;
            }

            id = R.id.dividerView;
            // No cast here, matching the View type of dividerView, so only a missing view can fail
            // this step.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.ivRecharge;
            ImageView ivRecharge = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivRecharge == null) {
                break missingId;
            }

            id = R.id.ivWithdraw;
            ImageView ivWithdraw = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivWithdraw == null) {
                break missingId;
            }

            id = R.id.layoutRecharge;
            RelativeLayout layoutRecharge = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutRecharge == null) {
                break missingId;
            }

            id = R.id.layoutWithdraw;
            RelativeLayout layoutWithdraw = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutWithdraw == null) {
                break missingId;
            }

            id = R.id.rechargeAndWithdrawContainer;
            // If the view with this id is not a RelativeLayout, the cast throws ClassCastException
            // rather than the missing-view exception.
            RelativeLayout rechargeAndWithdrawContainer = (RelativeLayout) ViewBindings.findChildViewById(
                    rootView, id);
            if (rechargeAndWithdrawContainer == null) {
                break missingId;
            }

            id = R.id.tvReceive;
            TextView tvReceive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvReceive == null) {
                break missingId;
            }

            id = R.id.tvWallet;
            TextView tvWallet = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvWallet == null) {
                break missingId;
            }

            id = R.id.walletContainer;
            LinearLayout walletContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (walletContainer == null) {
                break missingId;
            }

            // The ScrollView cast comes last, so a root of another type fails with
            // ClassCastException even after every child was found.
            return new WalletLayoutV2Binding((ScrollView) rootView, btnRecharge, btnWithDraw,
                    coinBagView, dividerView, ivRecharge, ivWithdraw, layoutRecharge, layoutWithdraw,
                    rechargeAndWithdrawContainer, tvReceive, tvWallet, walletContainer);
        }
        // id holds the value assigned just before the failed lookup; getResourceName gives the
        // package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static WalletLayoutV2Binding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params until a container adds it.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static WalletLayoutV2Binding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates activity_wallet_layout_v2, a layout name that differs from the class name, so
        // renaming that resource means updating this reference.
        View root = inflater.inflate(R.layout.activity_wallet_layout_v2, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    @Override
    public ScrollView getRoot() {
        // Returns the ScrollView that bind received and cast.
        return rootView;
    }
}
