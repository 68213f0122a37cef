/*
 * Fills a header, a title and a RecyclerView from a CurrencyPickerViewModel, and keeps the list's
 * adapter in step with an ObservableField that the model exposes. setViewModel and the field's
 * change callback set bits in dirtyFlags and request a rebind. executeBindings takes and clears
 * the bits, rereads what they cover and pushes the values through BindingAdapters and
 * TextViewBindingAdapter. Header, title and list styling are applied together, while the adapter
 * can be replaced on its own when only the observable fires.
 */
package org.welnovel.messenger.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BindingAdapters;

public class WalletItemBinding2 extends CurrencyChooseBinding {
  
  @androidx.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @androidx.annotation.Nullable
  private static final SparseIntArray sViewsWithIds;
  
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // ivClose is mapped by id to slot 4, the last of the five slots mapBindings fills, and is
    // passed to the superclass as its ImageView.
    sViewsWithIds.put(R.id.ivClose, 4);
  }

  @androidx.annotation.NonNull
  private final RelativeLayout rootLayout;

  @androidx.annotation.NonNull
  private final RelativeLayout headerLayout;

  /**
   * Bits: 0x1 means the adapter observable changed, 0x2 view model set, 0x4 full refresh. The -1
   * start marks everything dirty until invalidateAll sets 0x4 at the end of the constructor.
   */
  private long dirtyFlags = -1;

  public WalletItemBinding2(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private WalletItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 4, 3 and 1 become the superclass's ImageView, itemList and titleText. Slot 0 is the
    // root and slot 2 the header, both kept here.
    super(bindingComponent, root, 1
            , (ImageView) bindings[ 4]
            , (RecyclerView) bindings[ 3]
            , (TextView) bindings[ 1]
            );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.headerLayout = (RelativeLayout) bindings[2];
    this.headerLayout.setTag(null);
    this.itemList.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 alone suffices because both masks used in executeBindings, 0x6 and 0x7, include it.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            // Local field 0 is the adapter ObservableField registered in executeBindings. The
            // unchecked cast relies on that field being the only one registered under id 0.
            return onChangeViewModelAdapter((ObservableField<org.welnovel.ui.wallet.adapter.WalletItemAdapter>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelAdapter(ObservableField<org.welnovel.ui.wallet.adapter.WalletItemAdapter> adapter, int fieldId) {
    switch (fieldId) {
        // Only property id 0 sets bit 0x1; other ids report no change.
        case 0: {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
    boolean variableSet = true;
    // Id 18 routes to setViewModel, and other ids return false. A value that is not a
    // CurrencyPickerViewModel fails at the cast.
    if (18 == variableId) {
      setViewModel((org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@androidx.annotation.Nullable org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshotting, then clearing under the lock, lets changes made during this pass schedule
    // another one.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    int viewModelHeaderBackground = 0;
    Drawable viewModelTitleBackground = null;
    String viewModelTitle = null;
    org.welnovel.ui.wallet.adapter.WalletItemAdapter adapterImplDataAdapter = null;
    Drawable viewModelItemListBackground = null;
    ObservableField<org.welnovel.ui.wallet.adapter.WalletItemAdapter> adapter = null;
    org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel viewModel = this.viewModel;
    int viewModelTitleTextColor = 0;

    // 0x7 covers every bit, so the adapter field is reread on any change.
    if ((dirtyFlags & 0x7L) != 0) {
        if (viewModel != null) {
            // read viewModel.getAdapterState()
            adapter = viewModel.getAdapterState();
        }
        // Registering even a null field drops the listener on a previous model's field, so that
        // model's adapter changes no longer rebind these views.
        updateRegistration(0, adapter);

        if (adapter != null) {
            // read viewModel.getAdapterState().get()
            adapterImplDataAdapter = adapter.get();
        }

        // Styling and title are read only for 0x2 or 0x4. Example: when only the adapter field
        // fires, the flags are 0x1, 0x1 & 0x6 is 0, and both these reads and the styling block
        // below are skipped, so just setAdapter runs.
        if ((dirtyFlags & 0x6L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.titleBackground
                    viewModelTitleBackground = viewModel.getTitleBackground();
                    // read viewModel.backgroundColor
                    viewModelHeaderBackground = viewModel.getBackgroundColor();
                    // read viewModel.textColor
                    viewModelTitleTextColor = viewModel.getTextColor();
                    // read viewModel.listBackground
                    viewModelItemListBackground = viewModel.getListBackground();
                }
        }
    }
    // With a null view model these calls pass 0 colours, null drawables and a null title.
    if ((dirtyFlags & 0x6L) != 0) {
        BindingAdapters.setBgColor(this.headerLayout, viewModelHeaderBackground);
        BindingAdapters.setBgDrawable(this.itemList, viewModelItemListBackground);
        BindingAdapters.setBgDrawable(this.titleText, viewModelTitleBackground);
        TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        this.titleText.setTextColor(viewModelTitleTextColor);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // The adapter passed is null when the model, its field or the field's value is null.
        BindingAdapters.setAdapter(this.itemList, adapterImplDataAdapter);
    }
  }
}
