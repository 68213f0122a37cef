/*
 * On a LitePal database upgrade, asks each account slot's MomentDatabase to handle the upgrade.
 * Creation does nothing.
 */
package org.welnovel.messenger

import org.litepal.tablemanager.callback.DatabaseListener
import org.welnovel.ui.moment.db.MomentDatabase

class DatabaseUpgradeListener() : DatabaseListener {

    override fun onCreate() {
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int) {
        for (i in 0 until UserConfig.MAX_ACCOUNT_COUNT) {
            MomentDatabase.Companion.getInstance(i).handleUpgrade()
        }
    }
}
