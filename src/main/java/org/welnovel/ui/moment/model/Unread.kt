package org.welnovel.ui.moment.model

/**
 * The unread moments an unreadLoaded notice carries: their authors' ids and the moments' ids, as
 * strings (the Me page counts the moment ids).
 */
data class Unread(val uids: ArrayList<String>, val cids: ArrayList<String>?)
