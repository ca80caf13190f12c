package com.talsano.surveys.presentation.fileupload

/**
 * Which kinds of visual media may be selected.
 */
internal enum class VisualMediaSelection {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal values.
     */
    IMAGE_ONLY,
    VIDEO_ONLY,
    IMAGE_AND_VIDEO,
}
