/*
 * Holds an inflated K-line type row view; it adds no fields.
 */
package org.welnovel.ui.wallet.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class KLineTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)
