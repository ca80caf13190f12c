package com.talsano.surveys.infrastructure.network.fileupload

/**
 * The backend rejected the declared upload. Carries the rejection [reason] and the API's
 * own message text.
 */
internal class RejectedUploadException(
    /** Wire value of the rejection reason. */
    val reason: String,
    message: String,
) : TerminalUploadException(message)
