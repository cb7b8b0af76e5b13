/*
 * Mutable holder of three values; isPrefSent starts false, globalPushEnabled true.
 */
package com.network.app.model

class FCMPrefs  {
    var isPrefSent = false
    var regid = ""
    var globalPushEnabled = true
}
