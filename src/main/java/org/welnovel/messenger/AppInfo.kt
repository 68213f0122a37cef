/*
 * Holds a version name and a numeric version code together, both reassignable.
 */
package org.welnovel.messenger

data class AppInfo(
    var versionName: String ,
    var versionCode: Long
)
