package org.welnovel.ui.TowStep;

import android.content.DialogInterface;

/**
 * Button of the key-status dialog on a phone login (neither phone nor e-mail bound for the
 * codes): closes the two-step screen.
 */
class PhoneKeyStatusCloseListener implements DialogInterface.OnClickListener {
    final TwoStepPasswordFragment fragment;

    PhoneKeyStatusCloseListener(final TwoStepPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TwoStepPasswordFragment.finishFragment(fragment, dialog, which);
    }
}
