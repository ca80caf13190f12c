/*
 * Turns a FilePickerRequest into a file-chooser Intent: the photo picker on API 33 and later when
 * visual media is set, otherwise the document picker filtered by MIME types.
 */
package com.talsano.surveys.presentation.fileupload

import android.content.Intent
import android.os.Build
import android.provider.MediaStore

private const val IMAGE_MIME_TYPE = "image/*"
private const val VIDEO_MIME_TYPE = "video/*"
private const val ANY_MIME_TYPE = "*/*"

internal object FilePickerIntentFactory {

    private fun createOpenDocumentIntent(mimeTypes: List<String>): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = ANY_MIME_TYPE
            // With an empty list no EXTRA_MIME_TYPES is added, so the wildcard type lets every
            // file type through.
            if (mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            }
        }

    private fun createPhotoPickerIntent(selection: VisualMediaSelection): Intent =
        Intent(MediaStore.ACTION_PICK_IMAGES).apply {
            resolvePhotoPickerMimeType(selection)?.let { type = it }
        }

    private fun resolvePhotoPickerMimeType(selection: VisualMediaSelection): String? = when (selection) {
        VisualMediaSelection.IMAGE_ONLY -> IMAGE_MIME_TYPE
        VisualMediaSelection.VIDEO_ONLY -> VIDEO_MIME_TYPE
        // Leaving the type unset lets the photo picker offer both images and videos.
        VisualMediaSelection.IMAGE_AND_VIDEO -> null
    }

    fun create(request: FilePickerRequest): Intent {
        val visualMedia = request.visualMedia
        // For example, IMAGE_ONLY on API 30 falls back to ACTION_OPEN_DOCUMENT.
        return if (visualMedia != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            createPhotoPickerIntent(visualMedia)
        } else {
            createOpenDocumentIntent(request.mimeTypes)
        }
    }
}
