package org.welnovel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;

/**
 * Handles the chat's action-bar search field. All of its work goes through the owning
 * ChatActivity.
 */
class SearchListener extends ActionBarMenuItem.ActionBarMenuItemSearchListener {

    SearchListener(final ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Set on submit and cleared when focus is requested. onSearchCollapse scrolls to the last
     * message only while it is true.
     */
    boolean searching;
    final ChatActivity chatActivity;

    @Override
    public void onSearchExpand() {
        // When access$81700 is non-null, expanding just clicks the access$78500 view and skips the
        // setup below.
        if (ChatActivity.access$81700(SearchListener.this.chatActivity) != null) {
            ChatActivity.access$78500(SearchListener.this.chatActivity).callOnClick();
        } else {
            // Leave user-search mode first, so the field goes back to a plain message search with
            // the generic hint.
            if (ChatActivity.access$79200(SearchListener.this.chatActivity)) {
                chatActivity.messageFragments.searchUsernameOrHashtag(null, 0, null, false);
                chatActivity.setSearchingForUser(false);
            }
            ChatActivity.access$83500(SearchListener.this.chatActivity).getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
            chatActivity.back.setVisibility(View.VISIBLE);
            ChatActivity.access$78500(SearchListener.this.chatActivity).setVisibility(View.VISIBLE);
            ChatActivity.access$82300(SearchListener.this.chatActivity, null);
        }
    }

    @Override
    public void onSearchCollapse() {
        chatActivity.back.setVisibility(View.VISIBLE);
        if (ChatActivity.access$78500(SearchListener.this.chatActivity) != null) {
            ChatActivity.access$78500(SearchListener.this.chatActivity).setVisibility(View.VISIBLE);
        }
        if (ChatActivity.access$79200(SearchListener.this.chatActivity)) {
            chatActivity.messageFragments.searchUsernameOrHashtag(null, 0, null, false);
            chatActivity.setSearchingForUser(false);
        }
        // Undo the search-mode state: layout direction, mention search, the access$82300 value,
        // the hint, the caption and the progress.
        ChatActivity.access$81100(SearchListener.this.chatActivity).setReverseLayout(false);
        chatActivity.messageFragments.setSearchingMentions(false);
        ChatActivity.access$82300(SearchListener.this.chatActivity, null);
        ChatActivity.access$83500(SearchListener.this.chatActivity).getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
        ChatActivity.access$83500(SearchListener.this.chatActivity).setSearchFieldCaption(null);
        ChatActivity.access$83500(SearchListener.this.chatActivity).setShowSearchProgress(false);
        ChatActivity.access$84100(SearchListener.this.chatActivity).setVisibility(View.VISIBLE);
        // Restore the bottom area. A disabled chat shows chatEnableLayout in place of the input
        // panel.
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
                ChatActivity.access$21100(SearchListener.this.chatActivity).setVisibility(View.VISIBLE);
            }
        }
        ChatActivity.access$83500(SearchListener.this.chatActivity).setVisibility(View.GONE);
        // The highlight is reset before updateVisibleRows, so the redrawn rows pick up the new
        // value.
        chatActivity.setHighlightMessageId(Integer.MAX_VALUE);
        chatActivity.updateVisibleRows();
        // Jump to the newest message only if a search was submitted since the last focus request.
        if (searching) {
            chatActivity.scrollToLastMessage(false);
        }
        chatActivity.updateBottomOverlay();
        chatActivity.updatePinnedMessageView(true);
    }

    @Override
    public void onSearchStarted() {
        // Does nothing unless access$57400 is true. Otherwise focus is requested 300 ms later on
        // the UI thread.
        if (!ChatActivity.access$57400(SearchListener.this.chatActivity)) {
            return;
        }
        // Focus the search field and show the keyboard once the search UI has opened
        AndroidUtilities.runOnUIThread(new FocusSearchTask(this), 300);
    }

    @Override
    public void onSearchSubmit(EditText editText) {
        // Records that a query was sent, so collapsing later scrolls back to the newest message.
        searching = true;
        chatActivity.updateSearchButtons(0, 0, -1);
        chatActivity.getSearchController().searchMessages(editText.getText().toString(), ChatActivity.access$60300(SearchListener.this.chatActivity), ChatActivity.access$59200(SearchListener.this.chatActivity), chatActivity.classGuid, 0, ChatActivity.access$81700(SearchListener.this.chatActivity));
    }

    @Override
    public void onSearchTextChanged(EditText editText) {
        // In user-search mode every keystroke queries usernames with an "@" prefix, e.g. "ann" is
        // sent as "@ann".
        if (ChatActivity.access$79200(SearchListener.this.chatActivity)) {
            chatActivity.messageFragments.searchUsernameOrHashtag("@" + editText.getText().toString(), 0, chatActivity.messages, true);
        } else if (ChatActivity.access$81700(SearchListener.this.chatActivity) == null && ChatActivity.access$78500(SearchListener.this.chatActivity) != null && TextUtils.equals(editText.getText(), LocaleController.getString("SearchFrom", R.string.SearchFrom))) {
            ChatActivity.access$78500(SearchListener.this.chatActivity).callOnClick();
        }
    }

    @Override
    public void onSearchCleared() {
        // Clearing the text closes the search field rather than leaving it open and empty.
        chatActivity.actionBar.closeSearchField();
    }
}
