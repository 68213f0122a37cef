/*
 * Checks and requests location permission for an Activity, recording the last check in granted.
 */
package org.welnovel.messenger

import android.app.Activity
import android.content.pm.PackageManager

object LocationPermissions {

    /**
     * Lets Java code reach the object through a static field.
     */
    @JvmField
    val instance = this

    val permissions = arrayOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
    var granted = false
    /**
     * Passed to requestPermissions so the Activity's result callback can tell this request apart.
     */
    val requestCode = 2

    fun checkLocationPermission(activity: Activity): Boolean {
        // True when either permission is held, so coarse alone counts.
        granted = activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return granted
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        activity.requestPermissions(permissions, requestCode)
    }
}
