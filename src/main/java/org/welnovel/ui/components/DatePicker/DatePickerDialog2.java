package org.welnovel.ui.components.DatePicker;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Builds the platform date picker dialog set to a day; the listener hears the picked day (as
 * milliseconds at its midnight, and as [year, month 1-12, day]) or the dialog closing unpicked.
 */
public class DatePickerDialog2 {

    public interface OnDateSetListener {
        void onDateSet(long date);

        void onDateSetArray(int[] date);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private OnDateSetListener listener;
        private int year = 1990;
        private int month;
        private int day = 1;
        private long minDate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnDateSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setYear(int year) {
            this.year = year;
            return this;
        }

        /** month is 0-11, as Calendar counts. */
        public Builder setMonth(int month) {
            this.month = month;
            return this;
        }

        public Builder setDay(int day) {
            this.day = day;
            return this;
        }

        /** The earliest day that can be picked, in milliseconds (0: no limit). */
        public Builder setMinDate(long minDate) {
            this.minDate = minDate;
            return this;
        }

        public DatePickerDialog create() {
            DatePickerDialog dialog = new DatePickerDialog(context, (view, y, m, d) -> {
                if (listener == null) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(y, m, d);
                listener.onDateSet(calendar.getTimeInMillis());
                listener.onDateSetArray(new int[]{y, m + 1, d});
            }, year, month, day);
            if (minDate != 0) {
                dialog.getDatePicker().setMinDate(minDate);
            }
            dialog.setOnCancelListener(d -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            return dialog;
        }
    }
}
