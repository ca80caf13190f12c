/*
 * Maps a file-upload category key string to a fixed object for audio, document, image or video,
 * falling back to Other carrying the raw key; a custom serializer handles its serialization, and
 * every variant can be written to a Parcel.
 */
package com.talsano.surveys.entities.survey.questions.question.fileUpload

import android.os.Parcelable

import com.talsano.surveys.infrastructure.serialization.FileUploadCategorySerializer

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable(with = FileUploadCategorySerializer::class)
public sealed class FileUploadCategory : Parcelable {
    public abstract val key: String

    @Parcelize
    public data object Audio : FileUploadCategory() {
        override val key: String
            get() = "audio"
    }

    @Parcelize
    public data object Document : FileUploadCategory() {
        override val key: String
            get() = "document"
    }

    @Parcelize
    public data object Image : FileUploadCategory() {
        override val key: String
            get() = "image"
    }

    /**
     * Keeps any unrecognized key exactly as given, so its key still returns the original string.
     */
    @Parcelize
    public data class Other(override val key: String) : FileUploadCategory()

    @Parcelize
    public data object Video : FileUploadCategory() {
        override val key: String
            get() = "video"
    }

    public companion object {
        internal fun fromKey(key: String): FileUploadCategory {
            // Matching is exact and case-sensitive: "Image" becomes Other("Image"), not Image.
            return when (key) {
                Document.key -> Document
                Image.key -> Image
                Audio.key -> Audio
                Video.key -> Video
                else -> Other(key)
            }
        }
    }
}
