package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment;
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM;

/**
 * Binding of fast_buy_coin: the fast buy page's views, looked up by id; the theme colours and the view model are kept for the screen.
 */
public class FastBuyCoinBindingImpl extends FastBuyCoinBinding {

    public FastBuyCoinBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.btnBuyForPayType),
                (TextView) root.findViewById(R.id.buyCoinTypeLabel),
                (Button) root.findViewById(R.id.confirmButton),
                (RecyclerView) root.findViewById(R.id.payIconList),
                (LinearLayout) root.findViewById(R.id.payTypeRemainCountLayout),
                (TextView) root.findViewById(R.id.questionLabel),
                (TextView) root.findViewById(R.id.questionText),
                (LinearLayout) root.findViewById(R.id.rateAndQuestionContainer),
                (TextView) root.findViewById(R.id.rateLabel),
                (RecyclerView) root.findViewById(R.id.rateTextList),
                (ImageView) root.findViewById(R.id.rightArrow),
                (RecyclerView) root.findViewById(R.id.selectListView),
                (LinearLayout) root.findViewById(R.id.selectTypeLayout),
                (TextView) root.findViewById(R.id.tvPayTypeRemainCount),
                (TextView) root.findViewById(R.id.tvPayTypeRemainHint),
                (TextView) root.findViewById(R.id.tvTypeDes));
        setRootTag(root);
    }

    @Override
    public void setBuyCoinModel(@Nullable BuyCoinFragment.ThemeColors buyCoinModel) {
        this.buyCoinModel = buyCoinModel;
    }

    @Override
    public void setBuyCoinViewModel(@Nullable FastBuyCoinVM buyCoinViewModel) {
        this.buyCoinViewModel = buyCoinViewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
