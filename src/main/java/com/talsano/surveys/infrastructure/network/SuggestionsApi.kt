/*
 * Posts one event suggestion under the workspace key to the respondent host, encoding the body
 * with the injected Json. The response body is discarded, and errors from TalsanoHttpClient
 * propagate to the caller.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.infrastructure.environment.UrlProvider
import java.io.IOException
import kotlinx.serialization.json.Json

/**
 * Sends event suggestions for the workspace. Blocking.
 */
interface SuggestionsApi {
    @Throws(IOException::class)
    fun sendEventSuggestion(body: EventSuggestionRequestBody)
}

internal class TalsanoSuggestionsApi(
    private val httpClient: TalsanoHttpClient,
    private val urlProvider: UrlProvider,
    private val json: Json,
) : SuggestionsApi {

    /**
     * Blocks the calling thread for the whole round trip; success means only that no exception was
     * thrown.
     */
    override fun sendEventSuggestion(body: EventSuggestionRequestBody) {
        httpClient.loadUrlResponse(
            URLRequest(
                url = urlProvider.resolveEventSuggestionUrl(),
                method = "POST",
                serializedBody = json.encodeToString(EventSuggestionRequestBody.serializer(), body),
            )
        )
    }
}
