/*
 * Click handler that forwards a tap on a shared-document cell to MentionAdapter.onCellClick. It
 * passes the stored cell and message, and -1 for both index arguments.
 */
package org.welnovel.ui.Adapters;

import android.view.View;

import org.welnovel.messenger.MessageObject;
import org.welnovel.ui.Cells.SharedDocumentCell;

public final class CellClickListener2 implements View.OnClickListener {
   public final MentionAdapter adapter;
   public final SharedDocumentCell cell;
   public final MessageObject item;

   public CellClickListener2(MentionAdapter adapter, SharedDocumentCell cell, MessageObject item) {
      this.adapter = adapter;
      this.cell = cell;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.onCellClick(-1, this.cell, this.item, -1);
   }
}
