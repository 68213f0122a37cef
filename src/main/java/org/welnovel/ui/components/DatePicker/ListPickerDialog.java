/*
 * Builds an AlertDialog2 with one tappable line per item and reports the tap or a cancel to the
 * listener.
 */
package org.welnovel.ui.components.DatePicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.ui.ActionBar.AlertDialog2;

/**
 * Picks one text of a list; the current one is marked. The listener hears the pick (text and
 * position) or the dialog closing unpicked.
 */
public class ListPickerDialog {

    public interface OnItemSelectListener {
        void onItemSelected(String value, int position);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private List<String> items = new ArrayList<>();
        /**
         * -1 marks no line; any index outside the list also marks none.
         */
        private int selected = -1;
        private CharSequence title;
        private OnItemSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setSelected(int selected) {
            this.selected = selected;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setListener(OnItemSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog2 create() {
            CharSequence[] texts = new CharSequence[items.size()];
            for (int i = 0; i < texts.length; i++) {
                // The check mark only changes the shown text: the listener gets items.get(which),
                // the plain text, with its position.
                texts[i] = i == selected ? "\u2713 " + items.get(i) : items.get(i);
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
            builder.setTitle(title);
            // The list is read again at tap time, so items must still hold the same entries while
            // the dialog is open.
            builder.setItems(texts, (dialog, which) -> {
                if (listener != null) {
                    listener.onItemSelected(items.get(which), which);
                }
            });
            // A pick and a cancel are reported through separate callbacks; with no listener both
            // are dropped.
            builder.setOnCancelListener(dialog -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            return builder.create();
        }
    }
}
