/*
 * Builds the two HTTP requests of the upload flow: a POST that asks for a survey's upload targets,
 * with its body serialized to a string, and a multipart request that sends one file to a target's
 * URL along with the target's fields.
 */
package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.MultipartUploadRequest
import com.talsano.surveys.infrastructure.network.URLRequest

import java.io.InputStream
import java.net.URI

internal class TalsanoFileUploadRequestFactory(
    private val serializer: FileUploadSerializer,
    private val urlProvider: UrlProvider,
) : FileUploadRequestFactory {

    override fun createFileUploadUrlRequest(
        surveyId: String,
        body: FileUploadUrlRequestBody,
    ): URLRequest = URLRequest(
        url = urlProvider.resolveFileUploadUrl(surveyId),
        method = "POST",
        serializedBody = serializer.serializeFileUploadUrlRequestBody(body),
    )

    /**
     * The stream opener is passed on without being called, and the declared file size, not the
     * stream, sets the content length; URI throws if the target's uploadUrl is malformed.
     */
    override fun createUploadRequest(
        target: FileUploadTarget,
        file: FileUploadDeclaredFile,
        openStream: () -> InputStream,
    ): MultipartUploadRequest = MultipartUploadRequest(
        url = URI(target.uploadUrl),
        fields = target.fields,
        fileName = file.name,
        contentType = file.contentType,
        contentLength = file.size,
        openStream = openStream,
    )
}
