/*
 * Declares two suspending network calls that can throw IOException: one requests upload URLs for a
 * survey, and the other sends one declared file to a target, reading its content through a stream
 * factory.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import java.io.IOException
import java.io.InputStream

internal interface FileUploadApi {

    @Throws(IOException::class)
    suspend fun uploadFile(
        target: FileUploadTarget,
        file: FileUploadDeclaredFile,
        openStream: () -> InputStream,
    )

    @Throws(IOException::class)
    suspend fun requestFileUploadUrls(
        surveyId: String,
        body: FileUploadUrlRequestBody,
    ): FileUploadUrlResponse
}
