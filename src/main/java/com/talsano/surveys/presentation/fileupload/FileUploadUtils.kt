/*
 * Formats a byte count as megabytes with at most one decimal place, for display.
 */
package com.talsano.surveys.presentation.fileupload

import java.text.DecimalFormat

private const val BYTES_IN_MEGABYTE = 1024.0 * 1024.0

private const val MEGABYTE_PATTERN = "0.#"

internal object FileUploadUtils {

    /**
     * Divides by 1048576, so 1572864 bytes gives "1.5"; exactly 1048576 gives "1", with no
     * trailing ".0".
     */
    fun formatMegabytes(bytes: Long): String =
            DecimalFormat(MEGABYTE_PATTERN).format(bytes / BYTES_IN_MEGABYTE)
}
