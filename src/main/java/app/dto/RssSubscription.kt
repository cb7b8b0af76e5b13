/*
 * Mutable holder for one subscription change: category, subscribed flag, pass and regid.
 */
package app.dto

import app.rss.RssCategory

class RssSubscription {

    var category: RssCategory? = null
    var subscribed: Boolean = false
    var pass: String = ""
    var regid: String = ""
}
