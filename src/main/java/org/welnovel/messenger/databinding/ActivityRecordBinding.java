/*
 * Binds the record screen layout to typed view fields. `inflate` creates the view tree from the
 * `activity_record` layout and hands it to `bind`. `bind` looks up seven required child views by
 * id and wraps them, with the root, in an object whose fields never change. Callers then reach the
 * views through the public final fields and get the top view through `getRoot`. A missing id stops
 * binding with an exception that names the resource.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gen.mh.webapps.R;

import org.welnovel.ui.moment.componets.RecordWaveView;

/**
 * Each view field is assigned once in the private constructor, so an instance always refers to the
 * views of a single inflated tree.
 */
public final class ActivityRecordBinding implements ViewBinding {

  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final RecordWaveView recordWave;

  @NonNull
  public final PercentFrameLayout recordWaveContainer;

  @NonNull
  public final TextView timeText;

  /**
   * Only `bind` creates instances, and only after it has checked every view for null.
   */
  private ActivityRecordBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull TextView back, @NonNull ImageView cancle,
      @NonNull ImageView done, @NonNull ImageView record,
      @NonNull RecordWaveView recordWave, @NonNull PercentFrameLayout recordwaveContainer,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.backButton = back;
    this.cancelButton = cancle;
    this.doneButton = done;
    this.recordButton = record;
    this.recordWave = recordWave;
    this.recordWaveContainer = recordwaveContainer;
    this.timeText = time;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout parameters, and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with `false` so the inflater can build layout parameters from it
    // without adding the view; the view is added below only when asked. If `attachToParent` is
    // true, `parent` must be non-null or `addView` throws.
    View root = inflater.inflate(org.welnovel.messenger.web.R.layout.activity_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordBinding bind(@NonNull View rootView) {
    int id;
    // Inside this labeled block, each failed lookup breaks out while `id` still holds the id that
    // failed. For example, if the `cancle` view is absent, `id` equals that id and the message
    // names it. On success the block returns from inside, so the throw below runs only on a miss.
    missingId: {
      id = R.id.back;
      // `findChildViewById` searches the views below `rootView` and casts the result to the
      // declared type, so a view of another class under this id throws `ClassCastException`
      // instead of reaching the null check.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = org.welnovel.messenger.web.R.id.cancle;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = org.welnovel.messenger.web.R.id.done;
      ImageView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = org.welnovel.messenger.web.R.id.record;
      ImageView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = org.welnovel.messenger.web.R.id.recordWave;
      RecordWaveView recordWave = ViewBindings.findChildViewById(rootView, id);
      if (recordWave == null) {
        break missingId;
      }

      id = org.welnovel.messenger.web.R.id.recordwaveContainer;
      PercentFrameLayout recordWaveContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordWaveContainer == null) {
        break missingId;
      }

      id = org.litepal.R.id.time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root must itself be a `PercentRelativeLayout`, or this cast throws.
      return new ActivityRecordBinding((PercentRelativeLayout) rootView, backButton, cancelButton,
          doneButton, recordButton, recordWave, recordWaveContainer, timeText);
    }
    // Turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
