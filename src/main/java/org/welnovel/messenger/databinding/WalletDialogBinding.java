/*
 * Drives a bottom dialog layout from two variables. One is a theme profile that supplies colours,
 * drawables and the close icon; the other is the dialog view object, which exposes a
 * confirm-enabled ObservableBoolean and handles dismiss and confirm. Setters and the observable's
 * change callback set bits in dirtyFlags and request a rebind. executeBindings later snapshots and
 * clears those bits and updates only the views tied to them. Click listeners are created once in
 * the constructor and go through onClick, which forwards to the current view object if one is set.
 */
package org.welnovel.messenger.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.LocaleController;

public class WalletDialogBinding extends BuyCoinPayTypeBinding2 implements org.welnovel.messenger.generated.callback.ClickCallback.ClickCallbackListener {
  
  @androidx.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @androidx.annotation.Nullable
  private static final SparseIntArray sViewsWithIds;
  
  static {
    sIncludes = null;
    // Maps titleLayout's id to slot 6 of the seven-slot bindings array, so mapBindings finds it by
    // id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(org.welnovel.messenger.web.R.id.titleLayout, 6);
  }

  @androidx.annotation.NonNull
  private final TextView doneButton;

  @androidx.annotation.NonNull
  private final ConstraintLayout layoutRoot;

  @androidx.annotation.NonNull
  private final FrameLayout backgroundLayout;

  @androidx.annotation.Nullable
  private final View.OnClickListener actionClickListener;

  @androidx.annotation.Nullable
  private final View.OnClickListener dismissClickListener;

  /**
   * Bit meanings: 0x1 means the confirm-enabled observable changed, 0x2 profile set, 0x4 view set,
   * 0x8 full refresh. It starts at -1, all bits set, until the constructor's invalidateAll narrows
   * it to 0x8.
   */
  private long dirtyFlags = -1;

  public WalletDialogBinding(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private WalletDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the local field count, one slot for the observed ObservableBoolean. Slots 1, 5, 2
    // and 6 become the superclass's closeButton, contentView, titleText and its FrameLayout field.
    super(bindingComponent, root, 1
            , (ImageView) bindings[ 1]
            , (RecyclerView) bindings[ 5]
            , (TextView) bindings[ 2]
            , (FrameLayout) bindings[ 6]
            );
    this.closeButton.setTag(null);
    this.layoutRoot = (ConstraintLayout) bindings[0];
    this.layoutRoot.setTag(null);
    this.doneButton = (TextView) bindings[3];
    this.doneButton.setTag(null);
    this.backgroundLayout = (FrameLayout) bindings[4];
    this.backgroundLayout.setTag(null);
    this.contentView.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    // The numbers 2 and 1 are the source ids that onClick switches on: 2 confirms and 1 dismisses.
    this.actionClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 2);
    this.dismissClickListener = new org.welnovel.messenger.generated.callback.ClickCallback(this, 1);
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
        // Assigns rather than ORs, because 0x8 alone is enough: every mask tested in
        // executeBindings includes it.
        dirtyFlags = 0x8L;
    }
    requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the ObservableBoolean registered by updateRegistration(0, ...) in
    // executeBindings. Returning true lets the base class schedule a rebind.
    switch (localFieldId) {
        case 0 :
            return onChangeViewDoneEnable((ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewDoneEnable(ObservableBoolean buyCoinPayTypeVM, int fieldId) {
    // Only property id 0 marks the binding dirty; changes reported under any other id are ignored.
    switch (fieldId) {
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
    // Id 13 routes to setProfile and 15 to setView. Any other id returns false so callers can tell
    // the variable does not belong here, and a value of the wrong type throws ClassCastException
    // at the cast.
    if (13 == variableId) {
      setProfile((org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog.ThemeStyles) variable);
    }
    else if (15 == variableId) {
      setView((org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setProfile(@androidx.annotation.Nullable org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog.ThemeStyles profile) {
    this.profile = profile;
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }
  @Override
  public void setView(@androidx.annotation.Nullable org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog view) {
    this.view = view;
    synchronized(this) {
        dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and zeroing under the lock means a setter that runs during this pass sets fresh bits
    // and causes another pass instead of being lost.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    Drawable profileCloseIcon = null;
    int profileMainTextColor = 0;
    org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog viewView = this.view;
    ObservableBoolean viewVMIsEnable = null;
    org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog.ThemeStyles profile = this.profile;
    GradientDrawable ProfileContainerBackground = null;
    GradientDrawable ProfileBackground = null;
    ColorStateList profileDoneTextColors = null;
    int profileListContainerColor = 0;

    boolean buyCoinPayTypeVMIsEnable = false;

    // 0xa is 0x2 | 0x8, so profile values are read only when the profile changed or on a full
    // refresh. With a null profile they stay null or 0.
    if ((dirtyFlags & 0xaL) != 0) {
        if (profile != null) {
            profileCloseIcon = profile.getCloseIcon();
            profileListContainerColor = profile.getListContainerColor();
            profileDoneTextColors = profile.getDoneTextColors();
            profileMainTextColor = profile.getMainTextColor();
            ProfileContainerBackground = profile.getContainerBackground();
            ProfileBackground = profile.getBottomDialogBackground();
        }
    }
    // 0xd is 0x1 | 0x4 | 0x8, so the enabled state is reread when the observable fires, a new view
    // arrives, or on a full refresh. Example: after setProfile alone the flags are 0x2, 0x2 & 0xd
    // is 0, and both this block and setEnabled are skipped.
    if ((dirtyFlags & 0xdL) != 0) {
        if (viewView != null) {
            viewVMIsEnable = viewView.getConfirmEnabled();
        }
        // Called even when viewVMIsEnable is null, so a listener on a previous view's observable
        // is dropped. Later changes to the new observable set bit 0x1.
        updateRegistration(0, viewVMIsEnable);

        if (viewVMIsEnable != null) {
            buyCoinPayTypeVMIsEnable = viewVMIsEnable.get();
        }
    }
    if ((dirtyFlags & 0xaL) != 0) {
        this.closeButton.setImageDrawable(profileCloseIcon);
        this.layoutRoot.setBackground(ProfileBackground);
        this.doneButton.setTextColor(profileDoneTextColors);
        // A list container colour of 0 gives a fully transparent ColorDrawable.
        this.backgroundLayout.setBackground(new ColorDrawable(profileListContainerColor));
        this.contentView.setBackground(ProfileContainerBackground);
        this.titleText.setTextColor(profileMainTextColor);
    }
    // Listeners and the localized Done label depend on neither variable, so they are set only on a
    // full refresh.
    if ((dirtyFlags & 0x8L) != 0) {
        this.closeButton.setOnClickListener(this.dismissClickListener);
        TextViewBindingAdapter.setText(this.doneButton, LocaleController.getString("Done", org.welnovel.messenger.web.R.string.Done));
        this.doneButton.setOnClickListener(this.actionClickListener);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // Stays false, leaving Done disabled, when the view or its observable is null.
        this.doneButton.setEnabled(buyCoinPayTypeVMIsEnable);
    }
  }

  @Override
  public final void onClick(int sourceId , View callbackArg_0) {
      org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog viewView = this.view;
      // The view is read once per click, so a click while no view is set does nothing.
      boolean viewViewJavaLangObjectNull = viewView != null;
  
      switch(sourceId) {
          case 1: {
              // view.dismiss()
              if (viewViewJavaLangObjectNull) {
                  viewView.dismiss();
              }
              break;
          }
          case 2: {
              // view.confirmSelection()
              if (viewViewJavaLangObjectNull) {
                  viewView.confirmSelection();
              }
              break;
          }
      }
  }
}
