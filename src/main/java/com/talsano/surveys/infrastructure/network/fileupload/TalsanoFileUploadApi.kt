package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Both calls switch to [dispatcher], so callers may invoke them from any coroutine context.
 */
internal class TalsanoFileUploadApi(
    private val httpClient: TalsanoHttpClient,
    private val requestFactory: FileUploadRequestFactory,
    private val serializer: FileUploadSerializer,
    private val dispatcher: CoroutineDispatcher,
) : FileUploadApi {

    /**
     * Applies only to an HTTP 409 whose error body parses into a response with a non-empty
     * rejected list, meaning the whole batch was rejected. Returns `null` for any other
     * status, a missing body, a body that does not parse, or an empty rejected list.
     */
    private fun readFullyRejectedResponse(exception: HttpException): FileUploadUrlResponse? {
        if (exception.responseCode != HttpURLConnection.HTTP_CONFLICT) return null
        val responseBody = exception.errorBody ?: return null
        return try {
            serializer.deserializeFileUploadUrlResponse(responseBody)
                .takeIf { !it.rejected.isNullOrEmpty() }
        } catch (e: Exception) {
            // A 409 body that does not parse carries no usable rejected list.
            null
        }
    }

    override suspend fun requestFileUploadUrls(
        surveyId: String,
        body: FileUploadUrlRequestBody,
    ): FileUploadUrlResponse = withContext(dispatcher) {
        try {
            val request = requestFactory.createFileUploadUrlRequest(surveyId, body)
            // A null body becomes an IOException, which the HttpException catch below does not
            // take, so it always reaches the caller.
            val rawResponse = httpClient.loadUrlResponse(request)
                ?: throw IOException("Failed to request file upload urls: empty API response")
            // A body that fails to parse propagates as the serializer's own exception, also
            // outside the catch.
            serializer.deserializeFileUploadUrlResponse(rawResponse)
        } catch (e: HttpException) {
            // A 409 whose body carries the rejected list is returned as an all-rejected
            // response instead of being propagated.
            readFullyRejectedResponse(e) ?: throw e
        }
    }

    override suspend fun uploadFile(
        target: FileUploadTarget,
        file: FileUploadDeclaredFile,
        openStream: () -> InputStream,
    ): Unit = withContext(dispatcher) {
        // openStream is not invoked here; it is only passed on inside the request.
        val request = requestFactory.createUploadRequest(target, file, openStream)
        // Storage failures are reported with only their response code.
        try {
            // The storage response is not read.
            httpClient.uploadFile(request)
        } catch (e: HttpException) {
            // The original exception is not attached as the cause, so its error body is dropped.
            throw StorageUploadException(e.responseCode)
        }
    }
}
