package org.welnovel.ui.Contact;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.components.SearchView;

import stubs.server.Store;

/**
 * Adding a contact: a user is searched for by id on the contacts page and asked to be a
 * friend; the server holds the request, and the page's loading closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactSearchTest extends SignedInScreen {

    @Test
    public void userFoundByIdIsSentAFriendRequest() throws Exception {
        Store.User bob = user("Bob");
        AddContactActivity page = present(new AddContactActivity());
        java.lang.reflect.Field field = AddContactActivity.class.getDeclaredField("contactSearchView");
        field.setAccessible(true);
        SearchView search = (SearchView) field.get(page);
        // a tap on the search bar opens its field
        click(search);
        waitFor(search::isSearchMode);
        search.getEditText().setText(String.valueOf(bob.id));
        androidx.recyclerview.widget.RecyclerView list = findList((View) search.getParent());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the results page is laid out as a frame would
        View top = root();
        top.measure(View.MeasureSpec.makeMeasureSpec(top.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(top.getHeight(), View.MeasureSpec.EXACTLY));
        top.layout(0, 0, top.getWidth(), top.getHeight());
        shown("Bob");
        click(shown("Add"));
        waitFor(() -> !server.store().contacts.applies.isEmpty());
        assertEquals(1, server.store().contacts.applies.size());
        // the request's loading closes once the server has taken it
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
