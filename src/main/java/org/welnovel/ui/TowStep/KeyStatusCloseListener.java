package org.welnovel.ui.TowStep;

import android.content.DialogInterface;

/**
 * Button of the key-status dialog on an e-mail login (no e-mail bound for the codes): closes the
 * two-step screen.
 */
class KeyStatusCloseListener implements DialogInterface.OnClickListener {
    final TwoStepPasswordFragment fragment;

    KeyStatusCloseListener(final TwoStepPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TwoStepPasswordFragment.finishFragmentOnClick(fragment, dialog, which);
    }
}
