package com.talsano.surveys.core.logging

/**
 * Logging of the SDK; each message carries an area tag (see LogTags).
 */
interface SdkLogger {
    fun debug(tag: String, message: String)

    fun info(tag: String, message: String)

    fun warn(tag: String, message: String, throwable: Throwable? = null)

    fun error(tag: String, message: String, throwable: Throwable? = null)
}
