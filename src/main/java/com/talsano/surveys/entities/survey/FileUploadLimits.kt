package com.talsano.surveys.entities.survey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The workspace's file upload limits: the largest file, and the MIME types allowed per category
 * key ("image", "document", ...). Null values leave FileUploadRules' fallbacks in force.
 */
@Serializable
data class FileUploadLimits(
    @SerialName("max_file_size_bytes")
    val maxFileSizeBytes: Long? = null,
    @SerialName("allowed_types")
    val categoryMimeMap: Map<String, List<String>>? = null,
)
