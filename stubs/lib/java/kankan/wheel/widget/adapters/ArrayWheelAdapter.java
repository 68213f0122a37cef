// Stand-in for the android-wheel widget (kankan.wheel, never published to a registry): shows an
// array's items, each in the given item layout's text view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

    private final Context context;
    private final T[] items;
    private final int itemResource;
    private final int itemTextResource;
    private Integer textColor;

    public ArrayWheelAdapter(Context context, T[] items, int itemResource, int itemTextResource) {
        this.context = context;
        this.items = items;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView textView = view.findViewById(itemTextResource);
        // An index outside the array throws here, while the library's own text adapter returns
        // null for such an index.
        T item = items[index];
        textView.setText(item == null ? "" : item.toString());
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        return view;
    }
}
