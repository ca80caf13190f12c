/*
 * Describes one download; resolveSource returns the source of whichever type it holds, UrlType or
 * DataType.
 */
package com.dralanix.uniwebview

data class DownloadTask (
    val downloadType: DownloadType,
    var fileName: String,
    val shouldSendEvent: Boolean) {

    fun resolveSource() =
        when (downloadType) {
            is UrlType -> downloadType.source
            is DataType -> downloadType.source
        }
}
