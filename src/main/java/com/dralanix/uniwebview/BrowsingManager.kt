package com.dralanix.uniwebview

/** The safe browsing sessions by name. */
object BrowsingManager {
    val sessions = HashMap<String, BrowsingSession>()
}
