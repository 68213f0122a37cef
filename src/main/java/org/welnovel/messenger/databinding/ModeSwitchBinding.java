/*
 * Wraps the mode_switch layout, whose root is a RadioGroup holding two radio buttons. Both inflate
 * overloads end in bind, which finds the two buttons by id and casts the root to RadioGroup. A
 * missing button throws with the name of its id.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/** View binding for mode_switch: the wallet's two modes (its own wallet, web3) as one radio group. */
public final class ModeSwitchBinding implements ViewBinding {

  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton btnPotato;

  @NonNull
  public final RadioButton btnWeb3;

  private ModeSwitchBinding(@NonNull RadioGroup rootView, @NonNull RadioButton btnPotato, @NonNull RadioButton btnWeb3) {
    this.rootView = rootView;
    // radioGroup and rootView are the same object, so getRoot() and radioGroup reach the same
    // group.
    this.radioGroup = rootView;
    this.btnPotato = btnPotato;
    this.btnWeb3 = btnWeb3;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ModeSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the group comes back detached and without layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModeSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mode_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModeSwitchBinding bind(@NonNull View rootView) {
    // Nested checks take the place of a labelled block. id is updated before each lookup, so on a
    // miss it names the button that was not found, and btnPotato is checked first.
    int id = R.id.btnPotato;
    RadioButton btnPotato = ViewBindings.findChildViewById(rootView, id);
    if (btnPotato != null) {
      id = R.id.btnWeb3;
      RadioButton btnWeb3 = ViewBindings.findChildViewById(rootView, id);
      if (btnWeb3 != null) {
        // The cast throws ClassCastException if the root is not a RadioGroup.
        return new ModeSwitchBinding((RadioGroup) rootView, btnPotato, btnWeb3);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
