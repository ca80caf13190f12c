/*
 * Encodes a FileUploadCategory as a plain JSON string of its key and decodes it back through
 * FileUploadCategory.fromKey. The category therefore travels as a primitive, not an object.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.entities.survey.questions.question.fileUpload.FileUploadCategory
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A file category as its key ("image", "document", ...); unknown keys become Other. */
object FileUploadCategorySerializer : KSerializer<FileUploadCategory> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FileUploadCategory", PrimitiveKind.STRING)

    /**
     * The two directions are symmetric only if fromKey recognizes every key that a category's
     * value.key produces.
     */
    override fun deserialize(decoder: Decoder): FileUploadCategory =
        FileUploadCategory.fromKey(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: FileUploadCategory) {
        encoder.encodeString(value.key)
    }
}
