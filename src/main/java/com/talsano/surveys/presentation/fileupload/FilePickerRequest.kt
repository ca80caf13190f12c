/*
 * Carries the MIME types and optional visual media selection for one picker launch.
 */
package com.talsano.surveys.presentation.fileupload

internal data class FilePickerRequest(
    val mimeTypes: List<String>,
    val visualMedia: VisualMediaSelection?
)
