package org.welnovel.ui.components.DatePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A wheel of text items (the month, day, hour and minute wheels of the online-status end time):
 * the items are set as strings, the listener gets the index the wheel turns to.
 */
public class LoopView extends WheelView {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<String> items = new ArrayList<>();

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items run from first to last without wrapping round (the wheel never wraps). */
    public void setNotLoop() {
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
                textView.setText(items.get(index));
                return textView;
            }
        });
    }

    public void setCurrentPosition(int position) {
        setCurrentItem(position);
    }

    public void setListener(OnItemSelectedListener listener) {
        addChangingListener((wheel, oldValue, newValue) -> listener.onItemSelected(newValue));
    }

    /** The wheel's full height: as laid out, else as it measures at the screen's width. */
    public int getTotalHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
