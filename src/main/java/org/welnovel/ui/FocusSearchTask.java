/*
 * Runs 300 ms after SearchListener.onSearchStarted when the search keyboard should open. It clears
 * the listener's searching flag, focuses the search field and shows the keyboard.
 */
package org.welnovel.ui;

import org.welnovel.messenger.AndroidUtilities;

class FocusSearchTask implements Runnable {

    FocusSearchTask(final SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    final SearchListener searchListener;

    @Override
    public void run() {
        searchListener.searching = false;
        searchListener.chatActivity.searchItem.getSearchField().requestFocus();
        AndroidUtilities.showKeyboard(searchListener.chatActivity.searchItem.getSearchField());
    }
}
