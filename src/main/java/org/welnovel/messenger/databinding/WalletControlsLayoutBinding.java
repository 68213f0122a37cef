/*
 * Keeps four image slots of the wallet controls row in step with a WalletControlsHolder.
 * setViewModel first detaches every callback left by the previous holder, then bindSlot pairs each
 * view with one of the holder's controls. Each slot applies its visibility, image and click
 * handler at once, and again whenever any of those three observables changes. slotUnbinds records
 * how to undo each registration, which lets a later setViewModel switch holders without the old
 * one still driving these views.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.web.R;

/**
 * The controls row of the wallet page (part of activity_wallet_main).
 */
public class WalletControlsLayoutBinding extends ViewDataBinding {
    @NonNull
    public final org.welnovel.ui.components.BackupImageView firstControl;
    @NonNull
    public final org.welnovel.ui.components.BackupImageView secondControl;
    @NonNull
    public final org.welnovel.ui.components.BackupImageView thirdControl;
    @NonNull
    public final org.welnovel.ui.components.BackupImageView fourthControl;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.WalletControlsHolder viewModel;
    /**
     * One entry per bound slot, so four after a non-null setViewModel. Each entry removes that
     * slot's callback from its three observables.
     */
    private final List<Runnable> slotUnbinds = new ArrayList<>();

    public WalletControlsLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.firstControl = root.findViewById(R.id.firstControl);
        this.secondControl = root.findViewById(R.id.secondControl);
        this.thirdControl = root.findViewById(R.id.thirdControl);
        this.fourthControl = root.findViewById(R.id.fourthControl);
        setRootTag(root);
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletControlsHolder viewModel) {
        // The undo runs before the new holder is stored, so the old holder's changes stop reaching
        // the views even when the new model is null.
        for (Runnable unbind : slotUnbinds) {
            unbind.run();
        }
        slotUnbinds.clear();
        this.viewModel = viewModel;
        if (viewModel == null) {
            return;
        }
        bindSlot(firstControl, viewModel.getFirstControl());
        bindSlot(secondControl, viewModel.getSecondControl());
        bindSlot(thirdControl, viewModel.getThirdControl());
        bindSlot(fourthControl, viewModel.getFourthControl());
    }

    /** A slot's view follows its control: shown while visible, its picture (imgUrl) and its click (imgClick). */
    private void bindSlot(org.welnovel.ui.components.BackupImageView view, org.welnovel.ui.wallet.viewModel.WalletControlsHolder.ControlWrapper slot) {
        // The same runnable serves the first apply and every change, so any single change re-reads
        // visible, img and click together.
        Runnable bind = () -> {
            view.setVisibility(slot.getVisible().get() ? View.VISIBLE : View.GONE);
            // A null image becomes the empty string before it reaches setImageUrl.
            org.welnovel.ui.components.BindingAdapters.setImageUrl(view, slot.getImg().get() == null ? "" : slot.getImg().get());
            // A null click leaves the earlier listener on the view rather than clearing it.
            if (slot.getClick().get() != null) {
                org.welnovel.ui.components.BindingAdapters.setImageClickListener(view, slot.getClick().get());
            }
        };
        bind.run();
        // One callback instance is shared by the three observables, so the unbind below can remove
        // it from each one.
        androidx.databinding.Observable.OnPropertyChangedCallback changed = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                bind.run();
            }
        };
        slot.getVisible().addOnPropertyChangedCallback(changed);
        slot.getImg().addOnPropertyChangedCallback(changed);
        slot.getClick().addOnPropertyChangedCallback(changed);
        slotUnbinds.add(() -> {
            slot.getVisible().removeOnPropertyChangedCallback(changed);
            slot.getImg().removeOnPropertyChangedCallback(changed);
            slot.getClick().removeOnPropertyChangedCallback(changed);
        });
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.WalletControlsHolder getViewModel() {
        return viewModel;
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
