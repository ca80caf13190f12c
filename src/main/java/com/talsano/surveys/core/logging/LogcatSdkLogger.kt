/*
 * Routes SdkLogger calls to android.util.Log at the matching priority, and passes any throwable on
 * for warnings and errors.
 */
package com.talsano.surveys.core.logging

import android.util.Log

/**
 * Writes the SDK's messages to logcat, each tag prefixed with "Talsano/".
 */
class LogcatSdkLogger : SdkLogger {
    override fun debug(tag: String, message: String) {
        Log.d(fullTag(tag), message)
    }

    override fun info(tag: String, message: String) {
        Log.i(fullTag(tag), message)
    }

    override fun warn(tag: String, message: String, throwable: Throwable?) {
        Log.w(fullTag(tag), message, throwable)
    }

    override fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(fullTag(tag), message, throwable)
    }

    /**
     * For example, the tag "Queue" becomes "Talsano/Queue".
     */
    private fun fullTag(tag: String) = "Talsano/$tag"
}
