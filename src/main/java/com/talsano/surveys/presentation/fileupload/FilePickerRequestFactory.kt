/*
 * Builds a FilePickerRequest from upload categories, taking MIME types from the given rules and a
 * visual media selection from the categories.
 */
package com.talsano.surveys.presentation.fileupload

import com.talsano.surveys.entities.survey.questions.question.fileUpload.FileUploadCategory

internal object FilePickerRequestFactory {

    private fun resolveVisualMedia(categories: List<FileUploadCategory>): VisualMediaSelection? {
        if (categories.isEmpty()) return null
        // Any category besides Image and Video yields null, so the document picker is used; for
        // example [Image, Video] gives IMAGE_AND_VIDEO and [Video] gives VIDEO_ONLY.
        if (!categories.all { it == FileUploadCategory.Image || it == FileUploadCategory.Video }) return null
        val hasImage = FileUploadCategory.Image in categories
        val hasVideo = FileUploadCategory.Video in categories
        return when {
            hasImage && hasVideo -> VisualMediaSelection.IMAGE_AND_VIDEO
            hasImage -> VisualMediaSelection.IMAGE_ONLY
            else -> VisualMediaSelection.VIDEO_ONLY
        }
    }

    fun create(
        categories: List<FileUploadCategory>,
        rules: FileUploadRules
    ): FilePickerRequest {
        return FilePickerRequest(
            mimeTypes = rules.contentTypesFor(categories),
            visualMedia = resolveVisualMedia(categories)
        )
    }
}
