/*
 * A three-row radio list whose checked row is worked out again from the contacts controller's
 * stored rules on every bind. A tap builds a new rule list, sends it under this type's key, and on
 * a rules response stores the users and rules the server sent back, then rebinds the rows. Nothing
 * changes on screen until that response arrives; an error or any other response leaves the stored
 * rules and the rows as they were.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

import java.util.ArrayList;

/**
 * Who may see one privacy item (the rules type the privacy settings pass: 0 last seen, 1 groups,
 * 2 calls, 3 messages, 4 phone number, 5 status, 6 avatar): everybody, contacts or nobody. The
 * choice replaces the general rule of that type on the server, then in the contacts controller;
 * the user exceptions stay.
 */
public class PrivacyRulesActivity extends BaseFragment {

    /**
     * Chooses both the title and the request key; any value outside 1 to 6 falls back to the
     * last-seen title and key.
     */
    private final int rulesType;

    public PrivacyRulesActivity(int rulesType) {
        super();
        this.rulesType = rulesType;
    }

    private String getTitle() {
        switch (rulesType) {
            case 1:
                return LocaleController.getString("PrivacyGroupsAndChannels", R.string.PrivacyGroupsAndChannels);
            case 2:
                return LocaleController.getString("Calls", R.string.Calls);
            case 3:
                return LocaleController.getString("Message", R.string.Message);
            case 4:
                return LocaleController.getString("PrivacyNumber", R.string.PrivacyNumber);
            case 5:
                return LocaleController.getString("Status", R.string.Status);
            case 6:
                return LocaleController.getString("Avatar", R.string.Avatar);
            default:
                return LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen);
        }
    }

    /** 0 everybody, 1 contacts, 2 nobody, from the general rule of the stored list (nobody when none: no rule lets anyone, as the privacy list reads it). */
    private int getCurrentChoice() {
        // The last general rule in the list wins and user exceptions are skipped: [AllowContacts,
        // DisallowUsers, AllowAll] gives 0.
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(rulesType);
        int choice = 2;
        if (rules != null) {
            for (TLRPC.PrivacyRule rule : rules) {
                if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                    choice = 0;
                } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                    choice = 2;
                } else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                    choice = 1;
                }
            }
        }
        return choice;
    }

    /** The key the contacts controller loads this type's rules under. */
    private TLRPC.RulesKey getRulesKey() {
        switch (rulesType) {
            case 1:
                return new TLRPC.UserRulesKey();
            case 2:
                return new TLRPC.ChatRulesKey();
            case 3:
                return new ApiTypes.OtherEmpty();
            case 4:
                return new ApiTypes.EmptyUpdateD();
            case 5:
                return new ApiTypes.EmptyNotice();
            case 6:
                return new ApiTypes.EmptyUpdateB();
            default:
                return new TLRPC.GlobalRulesKey();
        }
    }

    private void applyChoice(int choice, RecyclerView.Adapter<?> adapter) {
        // Keeps the allow-users and disallow-users exceptions in their stored order, then appends
        // one general rule, so the list ends with that single general rule.
        ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();
        ArrayList<TLRPC.PrivacyRule> old = getContactsController().getRules(rulesType);
        if (old != null) {
            for (TLRPC.PrivacyRule rule : old) {
                if (rule instanceof TLRPC.TL_privacyValueAllowUsers || rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                    rules.add(rule);
                }
            }
        }
        // Any choice other than 0 and 2 becomes contacts.
        if (choice == 0) {
            rules.add(new TLRPC.TL_privacyValueAllowAll());
        } else if (choice == 2) {
            rules.add(new TLRPC.TL_privacyValueDisallowAll());
        } else {
            rules.add(new TLRPC.TL_privacyValueAllowContacts());
        }
        TLRPC.SetRulesRequest req = new TLRPC.SetRulesRequest();
        // The key comes from rulesType, the same value used to store the answer below.
        req.key = getRulesKey();
        req.rules = rules;
        // The callback is posted to the UI thread before it touches the controllers and the
        // adapter.
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.RulesResponse) {
                getMessagesController().putUsers(((TLRPC.RulesResponse) response).users, false);
                // The server's returned list replaces the stored one, rather than the list built
                // here.
                getContactsController().setRules(((TLRPC.RulesResponse) response).rules, rulesType);
                // Rebinding works out each row's check from the rules just stored.
                adapter.notifyDataSetChanged();
            }
        }));
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // The back button's click arrives as id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        RecyclerListView.SelectionAdapter adapter = new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                // Row positions equal the choice values 0, 1 and 2 that getCurrentChoice and
                // applyChoice use.
                return 3;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RadioCell cell = new RadioCell(parent.getContext());
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                return new RecyclerListView.ListHolder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String text;
                if (position == 0) {
                    text = LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
                } else if (position == 1) {
                    text = LocaleController.getString("GroupAndContact", R.string.GroupAndContact);
                } else {
                    text = LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
                }
                ((RadioCell) holder.itemView).setTextAndCheck(text, getCurrentChoice() == position, position != 2);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            // The tapped position is passed on as the choice.
            applyChoice(position, adapter);
        });
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
        fragmentView = layout;
        return layout;
    }
}
