package com.talsano.surveys.infrastructure.network.fileupload

import java.io.IOException

/**
 * An upload failure that retrying cannot mend (rejected, unreadable or vanished file).
 */
internal open class TerminalUploadException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)
