/*
 * Carries the survey ID, response UUID and point ID handed over with each upload batch.
 */
package com.talsano.surveys.infrastructure.network.fileupload

internal data class FileUploadContext(
    val surveyId: String,
    val responseUuid: String,
    val pointId: Long,
)
