package org.welnovel.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.MessageObject
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.Cells.MediaGridLayout
import org.welnovel.ui.Cells.WebPageCell
import org.welnovel.ui.myviews.FastScrollAdapter

class ScrollablePage {

    private object NoOpActionAlt : () -> Unit {
        override fun invoke() {
        }
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    class MessageCellListener(val scrollablePage: ScrollablePage) : MediaGridLayout.MediaItemListener {
        /**
         * Secondary and long clicks drop the index; only onItemClick forwards it to the page.
         */
        override fun onItemSecondaryClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject, i: Int) {
            scrollablePage.onMediaSecondaryClick(cell, messageObject, i)
        }

        override fun onItemClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject, i: Int) {
            scrollablePage.onMediaClick(index, cell, messageObject, i)
        }

        override fun onItemLongClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject, i: Int): Boolean = scrollablePage.onMediaLongClick(messageObject, cell, i)

    }

    class WebPageCellListenerAlt(val scrollablePage: ScrollablePage) : WebPageCell.Delegate {
        /**
         * Unlike WebPageCellListener, a page can still be opened while selecting, but only when
         * search mode is on.
         */
        override fun canOpenWebPage(): Boolean = !scrollablePage.isSelecting() || scrollablePage.isSearchMode()

        override fun onWebPageClick(webPage: TLRPC.WebPage) {
            scrollablePage.openWebPage(webPage)
        }
    }

    class WebPageCellListener(val scrollablePage: ScrollablePage) : WebPageCell.Delegate {
        /**
         * Opening is blocked for as long as selection is active, search mode or not.
         */
        override fun canOpenWebPage(): Boolean = !scrollablePage.isSelecting()

        override fun onWebPageClick(webPage: TLRPC.WebPage) {
            scrollablePage.openWebPage(webPage)
        }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ChatRecyclerView(context: Context) : RecyclerView(context) {
        // Lets a fast-scroll adapter react to being attached to this list.
        override fun setAdapter(adapter: Adapter<*>?) {
            // Runs first so the adapter is already attached when onAdapterSet is called.
            super.setAdapter(adapter)

            // A null adapter fails this check, so clearing the list calls no hook.
            if (adapter is FastScrollAdapter) {
                adapter.onAdapterSet()
            }
        }
    }

    class WebPageViewHolderAlt(view: View) : RecyclerView.ViewHolder(view)

    class WebPageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
