/*
 * Caches the header TextView of an inflated list header row so the adapter can resize it when
 * binding.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView headerText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(R.id.header);
    }
}
