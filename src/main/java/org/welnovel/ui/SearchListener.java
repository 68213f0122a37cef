/*
 * Drives the in-chat message search from the action bar search item. Expanding leaves user-picking
 * mode and shows the back and user buttons. Submitting text starts a message search through the
 * search controller, and collapsing restores the chat header, input area and rows. The searching
 * flag is set on submit and cleared by FocusSearchTask, and it decides whether collapsing scrolls
 * back to the last message.
 */
package org.welnovel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;

class SearchListener extends ActionBarMenuItem.ActionBarMenuItemSearchListener {

    SearchListener(final ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Becomes true once text is submitted and false again after FocusSearchTask runs; only
     * onSearchCollapsed reads it.
     */
    boolean searching;
    final ChatActivity chatActivity;

    @Override
    public void onSearchExpanded() {
        // When searchingUserMessages is non-null, expanding just clicks the searchUserButton view and skips the
        // setup below.
        if (chatActivity.searchingUserMessages != null) {
            chatActivity.searchUserButton.callOnClick();
        } else {
            // Leaving user-picking mode clears the mention suggestions before the normal search
            // hint is set.
            if (chatActivity.searchingForUser) {
                chatActivity.messageFragments.searchUsernameOrHashtag(null, 0, null, false);
                chatActivity.setSearchingForUser(false);
            }
            chatActivity.searchItem.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
            chatActivity.back.setVisibility(View.VISIBLE);
            chatActivity.searchUserButton.setVisibility(View.VISIBLE);
            chatActivity.searchingUserMessages = null;
        }
    }

    @Override
    public void onSearchCollapsed() {
        chatActivity.back.setVisibility(View.VISIBLE);
        if (chatActivity.searchUserButton != null) {
            chatActivity.searchUserButton.setVisibility(View.VISIBLE);
        }
        // This is the same exit from user-picking mode as on expand, so collapsing during it
        // leaves no mention results behind.
        if (chatActivity.searchingForUser) {
            chatActivity.messageFragments.searchUsernameOrHashtag(null, 0, null, false);
            chatActivity.setSearchingForUser(false);
        }
        // Undo the search-mode state: layout direction, mention search, the searchingUserMessages value,
        // the hint, the caption and the progress.
        chatActivity.mentionLayoutManager.setReverseLayout(false);
        chatActivity.messageFragments.setSearchingMentions(false);
        chatActivity.searchingUserMessages = null;
        chatActivity.searchItem.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
        chatActivity.searchItem.setSearchFieldCaption(null);
        chatActivity.searchItem.setShowSearchProgress(false);
        chatActivity.avatarContainer.setVisibility(View.VISIBLE);
        // A disabled chat shows chatEnableLayout in place of the input panel. Otherwise the input
        // panel and bottom overlay come back and chatEnableLayout is hidden.
        if (chatActivity.chatSettings.isChatDisabled()) {
            if (chatActivity.inputPanel != null) {
                chatActivity.inputPanel.setVisibility(View.GONE);
            }
            if (chatActivity.chatEnableLayout != null) {
                chatActivity.chatEnableLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (chatActivity.inputPanel != null) {
                chatActivity.inputPanel.setVisibility(View.VISIBLE);
            }
            if (chatActivity.chatEnableLayout != null) {
                chatActivity.chatEnableLayout.setVisibility(View.GONE);
            }
            if (chatActivity.bottomOverlay != null) {
                chatActivity.bottomOverlay.setVisibility(View.VISIBLE);
            }
            if (chatActivity.bottomOverlay != null) {
                chatActivity.bottomOverlayShadow.setVisibility(View.VISIBLE);
            }
        }
        chatActivity.searchItem.setVisibility(View.GONE);
        // The rows are refreshed right after the highlight id is set, so they redraw with the new
        // id.
        chatActivity.setHighlightMessageId(Integer.MAX_VALUE);
        chatActivity.updateVisibleRows();
        // On collapse, the chat scrolls back to the newest message only if text was submitted and
        // no FocusSearchTask ran after it.
        if (searching) {
            chatActivity.scrollToLastMessage(false);
        }
        chatActivity.updateBottomOverlay();
        chatActivity.updatePinnedMessageView(true);
    }

    @Override
    public void onSearchStarted() {
        // Does nothing unless openSearchKeyboard is true. Otherwise focus is requested 300 ms later on
        // the UI thread.
        if (!chatActivity.openSearchKeyboard) {
            return;
        }
        // Focus the search field and show the keyboard once the search UI has opened
        AndroidUtilities.runOnUIThread(new FocusSearchTask(this), 300);
    }

    @Override
    public void onTextSubmitted(EditText editText) {
        searching = true;
        chatActivity.updateSearchButtons(0, 0, -1);
        // The query covers this dialog and mergeDialogId, bound to classGuid. It also carries
        // searchingUserMessages, which this listener only ever sets to null.
        chatActivity.getSearchController().searchMessages(editText.getText().toString(), chatActivity.getDialogId(), chatActivity.mergeDialogId, chatActivity.classGuid, 0, chatActivity.searchingUserMessages);
    }

    @Override
    public void onTextChanged(EditText editText) {
        if (chatActivity.searchingForUser) {
            // In user-picking mode, each edit searches usernames with an "@" prefix: typing "ann"
            // looks up "@ann" against the chat's messages.
            chatActivity.messageFragments.searchUsernameOrHashtag("@" + editText.getText().toString(), 0, chatActivity.messages, true);
        } else if (chatActivity.searchingUserMessages == null && chatActivity.searchUserButton != null && TextUtils.equals(editText.getText(), LocaleController.getString("SearchFrom", R.string.SearchFrom))) {
            chatActivity.searchUserButton.callOnClick();
        }
    }

    @Override
    public void onSearchCleared() {
        // Clearing the field closes the whole search field.
        chatActivity.actionBar.closeSearchField();
    }
}
