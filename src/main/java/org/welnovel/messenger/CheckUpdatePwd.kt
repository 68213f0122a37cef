package org.welnovel.messenger

import ib.ExtraData

/** Checks the current pay password before it is changed (header 886373698); a right one gets a token. */
data class CheckUpdatePwd(val uid: Int, val payPassword: String, val pubkeyid: Int) : ExtraData
