/*
 * Keeps the online-status editor's views as final fields, filled once through the protected
 * constructor. That constructor forwards bindingComponent, root and localFieldCount to
 * ViewDataBinding. The class has no variables, setters or inflate helpers of its own, so instances
 * come only from a subclass.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.welnovel.ui.myviews.StatusView;

/**
 * Binding of activity_edit_online_status_layout, the online-status editor: the status emoji, its
 * title field and remaining-length counter, the end time row and the delete row (EmojiNameBinding
 * binds it).
 */
public abstract class EmojiNameBaseBinding extends ViewDataBinding {

    /**
     * barrier0 is a ConstraintLayout Barrier, a helper that positions other views instead of
     * drawing content.
     */
    @NonNull
    public final Barrier barrier0;
    @NonNull
    public final View divider0;
    @NonNull
    public final View divider1;
    @NonNull
    public final EditText etName;
    @NonNull
    public final ImageView ivArrow;
    @NonNull
    public final StatusView svEmoji;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvDurationLabel;
    @NonNull
    public final TextView tvRemainCount;

    /**
     * localFieldCount tells ViewDataBinding how many observable fields the subclass tracks. The
     * view arguments are stored as given, without lookups or null checks.
     */
    protected EmojiNameBaseBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
                                   Barrier barrier0, View divider0, View divider1, EditText etName, ImageView ivArrow,
                                   StatusView svEmoji, TextView tvDelete, TextView tvDuration, TextView tvDurationLabel,
                                   TextView tvRemainCount) {
        super(bindingComponent, root, localFieldCount);
        this.barrier0 = barrier0;
        this.divider0 = divider0;
        this.divider1 = divider1;
        this.etName = etName;
        this.ivArrow = ivArrow;
        this.svEmoji = svEmoji;
        this.tvDelete = tvDelete;
        this.tvDuration = tvDuration;
        this.tvDurationLabel = tvDurationLabel;
        this.tvRemainCount = tvRemainCount;
    }
}
