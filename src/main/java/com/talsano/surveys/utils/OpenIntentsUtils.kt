package com.talsano.surveys.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.talsano.surveys.core.logging.SdkLogger

internal object OpenIntentsUtils {
    private const val TAG = "OpenIntentsUtils"

    /**
     * Opens the link in the app that handles it (the browser for web links). No handler is logged,
     * not thrown.
     */
    fun openLink(activity: Activity, url: String, logger: SdkLogger) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            logger.warn(TAG, "No app can open $url", e)
        }
    }
}
