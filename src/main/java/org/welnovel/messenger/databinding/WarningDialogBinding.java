/*
 * View binding for the dialog_warning layout. The LinearLayout root holds two message texts,
 * negative and positive action texts, and a title image. inflate creates the layout unattached,
 * optionally adds it to a parent, and calls bind. bind resolves the five children in a fixed order
 * and builds the binding only if all are present. Otherwise it throws with the resource name of
 * the first missing id. Several fields have different names from their ids: msg1 and msg2 fill
 * message1 and message2, negativetv and positivetv fill negativeText and positiveText, and title
 * fills titleImage.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * @ClassName WarningDialogBinding
 */

public final class WarningDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView message1;

    @NonNull
    public final TextView message2;

    @NonNull
    public final TextView negativeText;

    @NonNull
    public final TextView positiveText;

    @NonNull
    public final ImageView titleImage;

    private WarningDialogBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView message1,
            @NonNull TextView message2,
            @NonNull TextView negativeText,
            @NonNull TextView positiveText,
            @NonNull ImageView titleImage) {
        this.rootLayout = rootView;
        this.message1 = message1;
        this.message2 = message2;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.titleImage = titleImage;
    }

    @NonNull
    public static WarningDialogBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Every failed lookup breaks to the throw after this block, with id still set to the
        // failing view's id.
        missingId:
        {
            // Ids are checked in this order, so msg1 is reported first when several views are
            // missing.
            id = R.id.msg1;
            TextView message1 = ViewBindings.findChildViewById(rootView, R.id.msg1);
            if (message1 == null) {
                break missingId;
            }

            id = R.id.msg2;
            TextView message2 = ViewBindings.findChildViewById(rootView, R.id.msg2);
            if (message2 == null) {
                break missingId;
            }

            id = R.id.negativetv;
            TextView negativetv = ViewBindings.findChildViewById(rootView, R.id.negativetv);
            if (negativetv == null) {
                break missingId;
            }

            id = R.id.positivetv;
            TextView positivetv = ViewBindings.findChildViewById(rootView, R.id.positivetv);
            if (positivetv == null) {
                break missingId;
            }

            // The title id comes from the org.litepal R class rather than the app's own R, so the
            // layout's title image has to carry that id or bind throws here.
            id = org.litepal.R.id.title;
            ImageView title = ViewBindings.findChildViewById(rootView, org.litepal.R.id.title);
            if (title == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new WarningDialogBinding((LinearLayout) rootView, message1, message2, negativetv,
                    positivetv, title);
        }
        // getResourceName turns the failed id into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WarningDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Always inflated detached. Attaching happens via addView, and a null parent with
        // attachToParent true throws there.
        View root = inflater.inflate(R.layout.dialog_warning, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the LinearLayout root widened to View for the ViewBinding interface.
        return rootLayout;
    }
}
