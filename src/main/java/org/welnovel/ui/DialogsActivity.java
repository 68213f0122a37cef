package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.DialogCell;

import java.util.ArrayList;

/**
 * Picks a chat to send something to ("onlySelect"): the account's chats, as the chat list shows
 * them; the one tapped goes to the delegate, which closes the picker when it is done with it.
 * "dialogsType" says what is being sent (3 forwarded messages, 0 anything else).
 */
public class DialogsActivity extends BaseFragment {

    public interface DialogsActivityDelegate {
        void didSelectDialogs(DialogsActivity fragment, ArrayList<Long> dids, CharSequence message, boolean param);
    }

    private DialogsActivityDelegate delegate;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    public void setDelegate(DialogsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Forward", R.string.Forward));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        final ArrayList<TLRPC.Dialog2> dialogs = new ArrayList<>(getMessagesController().getDialogs(0));
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dialogs.size();
            }

            @Override
            public Object getItem(int position) {
                return dialogs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return dialogs.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DialogCell cell = convertView instanceof DialogCell ? (DialogCell) convertView : new DialogCell(currentAccount, context, false);
                // a focusable row (a cell is made focusable) keeps the list from taking a tap on it
                cell.setFocusable(false);
                cell.setDialog(dialogs.get(position));
                return cell;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (delegate == null) {
                finishFragment();
                return;
            }
            ArrayList<Long> dids = new ArrayList<>();
            dids.add(dialogs.get(position).id);
            delegate.didSelectDialogs(this, dids, null, false);
        });
        fragmentView = listView;
        return fragmentView;
    }
}
