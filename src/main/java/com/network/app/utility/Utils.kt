/*
 * Reports whether a package is installed by asking PackageManager for its application info;
 * NameNotFoundException means it is not installed.
 */
package com.network.app.utility

import android.content.Context
import android.content.pm.PackageManager

object Utils {
    fun isAppInstalled(context: Context, applicationId: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(applicationId, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
