/*
 * Builds the requests that match the upload API's two calls: a URLRequest that asks for upload
 * URLs for a survey, and a multipart request that carries one file's stream to a target. Both
 * methods throw URISyntaxException when a URI cannot be built.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.infrastructure.network.MultipartUploadRequest
import com.talsano.surveys.infrastructure.network.URLRequest
import java.io.InputStream
import java.net.URISyntaxException

internal interface FileUploadRequestFactory {

    @Throws(URISyntaxException::class)
    fun createFileUploadUrlRequest(
        surveyId: String,
        body: FileUploadUrlRequestBody,
    ): URLRequest

    @Throws(URISyntaxException::class)
    fun createUploadRequest(
        target: FileUploadTarget,
        file: FileUploadDeclaredFile,
        openStream: () -> InputStream,
    ): MultipartUploadRequest
}
