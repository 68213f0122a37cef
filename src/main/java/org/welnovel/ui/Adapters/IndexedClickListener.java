/*
 * Click handler that forwards a tap to MentionAdapter.onIndexedClick with the index, cell and
 * message captured at construction, and -1 as the last argument. Unlike CellClickListener2, it
 * carries a real index.
 */
package org.welnovel.ui.Adapters;

import android.view.View;

import org.welnovel.messenger.MessageObject;
import org.welnovel.ui.Cells.SharedDocumentCell;

public final class IndexedClickListener implements View.OnClickListener {
   public final MentionAdapter adapter;
   public final int index;
   public final SharedDocumentCell cell;
   public final MessageObject item;

   public IndexedClickListener(MentionAdapter adapter, int index, SharedDocumentCell cell, MessageObject item) {
      this.adapter = adapter;
      this.index = index;
      this.cell = cell;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.onIndexedClick(this.index, this.cell, this.item, -1);
   }
}
