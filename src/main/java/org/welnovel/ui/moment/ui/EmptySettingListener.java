/*
 * Implements the settings callback with an empty body, so loading settings has no effect here and
 * the loaded value is discarded.
 */
package org.welnovel.ui.moment.ui;

import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;

public final class EmptySettingListener implements MomentsProtoController.SettingCallback {

    @Override
    public final void onSettingLoaded(SettingDM it) {
    }
}
