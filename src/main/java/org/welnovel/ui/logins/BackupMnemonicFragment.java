/*
 * Builds its view from the generated binding of backup_mnemonic_activity and sets up an action bar
 * with a back arrow and a localised title. Both the back arrow and the go-ahead button call
 * finishFragment, so the screen stores nothing.
 */
package org.welnovel.ui.logins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.databinding.BackupMnemonicActivityBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * The wallet's recovery phrase backup screen (backup_mnemonic_activity); its "OK, go ahead"
 * button closes it.
 */
public class BackupMnemonicFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("backupMnemonic", R.string.backupMnemonic));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button set above; other item
                // ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The layout is inflated with no parent; its root becomes fragmentView, which is also
        // returned as this screen's view.
        BackupMnemonicActivityBinding binding = BackupMnemonicActivityBinding.inflate(LayoutInflater.from(context));
        binding.tvOkGoAhead.setOnClickListener(v -> finishFragment());
        fragmentView = binding.getRoot();
        return fragmentView;
    }
}
