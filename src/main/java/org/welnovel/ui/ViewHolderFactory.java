package org.welnovel.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.ui.components.common.RecyclerListView;

/**
 * Makes a list row's holder: the view gets list layout params of the given width and height, the
 * holder holds the item view.
 */
public class ViewHolderFactory {

    public static RecyclerView.ViewHolder create(int width, int height, View view, View itemView) {
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new RecyclerListView.ListHolder(itemView);
    }
}
