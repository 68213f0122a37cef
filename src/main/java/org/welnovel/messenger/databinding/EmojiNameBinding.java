/*
 * Concrete data binding for the emoji name layout. It finds the layout's views once, passes them
 * to `EmojiNameBaseBinding`, and keeps the ConstraintLayout root. The layout binds no variables
 * and watches no observables. Its dirty flag therefore only marks a full rebind at construction
 * and is cleared when `executeBindings` runs.
 */
package org.welnovel.messenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

public class EmojiNameBinding extends EmojiNameBaseBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each view id to its slot in the array that `mapBindings` returns. Slot 0 is the root, so
   * the ten ids fill slots 1 to 10, and the array needs 11 entries, which matches the count passed
   * below.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.svEmoji, 1);
    sViewsWithIds.put(R.id.etName, 2);
    sViewsWithIds.put(R.id.tvRemainCount, 3);
    sViewsWithIds.put(R.id.barrier0, 4);
    sViewsWithIds.put(R.id.divider0, 5);
    sViewsWithIds.put(R.id.tvDurationLabel, 6);
    sViewsWithIds.put(R.id.ivArrow, 7);
    sViewsWithIds.put(R.id.tvDuration, 8);
    sViewsWithIds.put(R.id.divider1, 9);
    sViewsWithIds.put(R.id.tvDelete, 10);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public EmojiNameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, 
        sViewsWithIds));
  }
  private EmojiNameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to its view's class; for example, slot 4 is `barrier0` cast to Barrier. If
    // a slot number changes in the map above, the matching index here must change with it.
    super(bindingComponent, root, 0
          , (androidx.constraintlayout.widget.Barrier) bindings[4]
          , (android.view.View) bindings[5]
          , (android.view.View) bindings[9]
          , (android.widget.EditText) bindings[2]
          , (android.widget.ImageView) bindings[7]
          , (org.welnovel.ui.myviews.StatusView) bindings[1]
          , (android.widget.TextView) bindings[10]
          , (android.widget.TextView) bindings[8]
          , (android.widget.TextView) bindings[6]
          , (android.widget.TextView) bindings[3]
          );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Stores this binding as the root view's tag, which is how `DataBindingUtil.getBinding` finds
    // it later.
    setRootTag(root);
    // Marks the binding dirty and schedules a rebind, so `executeBindings` runs at least once.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }


  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so no field change ever requests a rebind.
    return false;
  }



  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variable is stored, whatever `variableId` is passed.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
  // dirty flag
  private long dirtyFlags = 0xffffffffffffffffL;
}
