/*
 * Holds typed references to the delete-contacts layout: a RelativeLayout root, a bottom line and
 * three text views. inflate inflates the layout without attaching it, optionally adds it to the
 * parent, then calls bind. bind looks up each child by id and fails on the first missing one,
 * using its resource name in the message.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class DeleteContactsLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View bottomLine;

    @NonNull
    public final RelativeLayout deleteContactLayout;

    @NonNull
    public final TextView deleteText;

    @NonNull
    public final TextView selectAllText;

    @NonNull
    public final TextView selectedText;

    /**
     * Parameters keep the layout's id names, while the fields use other names. The root arrives
     * twice, as rootView and as layoutDeleteContact.
     */
    private DeleteContactsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
            @NonNull RelativeLayout layoutDeleteContact, @NonNull TextView tvDelete,
            @NonNull TextView tvSelectAll, @NonNull TextView tvSelected) {
        this.rootView = rootView;
        this.bottomLine = bottomLine;
        this.deleteContactLayout = layoutDeleteContact;
        this.deleteText = tvDelete;
        this.selectAllText = tvSelectAll;
        this.selectedText = tvSelected;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteContactsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false means the root is built without a parent's layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeleteContactsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding afterwards keeps the returned binding wrapping the
        // layout root. Passing true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.delete_contacts_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleteContactsLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before the null check, so after a break, id names the view
        // that was absent.
        missingId: {
            id = R.id.bottomLine;
            View bottomLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomLine == null) {
                break missingId;
            }

            // The root itself serves as deleteContactLayout and needs no lookup. The cast throws
            // ClassCastException if the root is not a RelativeLayout.
            RelativeLayout deleteContactLayout = (RelativeLayout) rootView;

            id = R.id.tvDelete;
            TextView deleteText = ViewBindings.findChildViewById(rootView, id);
            if (deleteText == null) {
                break missingId;
            }

            id = R.id.tvSelectAll;
            TextView selectAllText = ViewBindings.findChildViewById(rootView, id);
            if (selectAllText == null) {
                break missingId;
            }

            id = R.id.tvSelected;
            TextView selectedText = ViewBindings.findChildViewById(rootView, id);
            if (selectedText == null) {
                break missingId;
            }

            return new DeleteContactsLayoutBinding((RelativeLayout) rootView, bottomLine,
                    deleteContactLayout, deleteText, selectAllText, selectedText);
        }
        // Turns the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
