package com.talsano.surveys.presentation.fileupload

/**
 * A file picked for upload, as described by the resolver.
 */
internal data class PickedFile(
    val uri: String,
    val name: String,
    val size: Long?,
    val contentType: String?,
)
