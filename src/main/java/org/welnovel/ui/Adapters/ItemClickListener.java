/*
 * Click handler that hands the venue captured at construction to ContactsAdapter.onVenueClick when
 * its view is tapped; the view argument is ignored.
 */
package org.welnovel.ui.Adapters;

import android.view.View;

import org.welnovel.tgnet.TLRPC;

public final class ItemClickListener implements View.OnClickListener {
   public final ContactsAdapter adapter;
   public final TLRPC.Venue item;

   public ItemClickListener(ContactsAdapter adapter, TLRPC.Venue item) {
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.onVenueClick(this.item);
   }
}
