/*
 * Sends user attributes, events, verification, survey interactions and the targeting check to the
 * contacts host. Every call goes through the private post, which resolves the endpoint's URL under
 * the workspace key and encodes the body with the Json instance and the body type's serializer. It
 * then sends the result as a blocking POST. Only checkBackendTargeting reads the reply; the other
 * calls discard it and report failure only by exception. A non-2xx status, 409 included, arrives
 * as HttpException carrying its responseCode.
 */
package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.contacts.api.BackendTargetingRequestBody
import com.talsano.surveys.contacts.api.SurveyInteractionsRequestBody
import com.talsano.surveys.contacts.api.UserAttributesRequestBody
import com.talsano.surveys.contacts.api.UserEventsRequestBody
import com.talsano.surveys.contacts.api.UserVerificationRequestBody
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.environment.UrlProvider.ContactsEndpoint
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.URLRequest
import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * The contacts host: user attributes, events, verification, survey interactions and the backend
 * targeting check. Blocking; an HTTP 409 means the user's identity conflicts.
 */
internal interface ContactsApi {
    /**
     * Every method here blocks, so call them off the main thread.
     */
    @Throws(IOException::class)
    fun sendUserAttributes(body: UserAttributesRequestBody)

    @Throws(IOException::class)
    fun sendUserEvents(body: UserEventsRequestBody)

    @Throws(IOException::class)
    fun verifyUser(body: UserVerificationRequestBody)

    @Throws(IOException::class)
    fun sendSurveyInteractions(body: SurveyInteractionsRequestBody)

    @Throws(IOException::class)
    fun checkBackendTargeting(body: BackendTargetingRequestBody): BackendTargetingResult
}

internal class TalsanoContactsApi(
    private val httpClient: TalsanoHttpClient,
    private val urlProvider: UrlProvider,
    private val json: Json,
) : ContactsApi {

    override fun sendUserAttributes(body: UserAttributesRequestBody) {
        post(ContactsEndpoint.ATTRIBUTES, UserAttributesRequestBody.serializer(), body)
    }

    override fun sendUserEvents(body: UserEventsRequestBody) {
        post(ContactsEndpoint.EVENTS, UserEventsRequestBody.serializer(), body)
    }

    override fun verifyUser(body: UserVerificationRequestBody) {
        post(ContactsEndpoint.VERIFY, UserVerificationRequestBody.serializer(), body)
    }

    override fun sendSurveyInteractions(body: SurveyInteractionsRequestBody) {
        post(ContactsEndpoint.SURVEY_INTERACTIONS, SurveyInteractionsRequestBody.serializer(), body)
    }

    override fun checkBackendTargeting(body: BackendTargetingRequestBody): BackendTargetingResult {
        // An empty 2xx body cannot hold any verdicts, so it is raised as IOException, like a
        // transport failure.
        val response = post(ContactsEndpoint.TARGETING, BackendTargetingRequestBody.serializer(), body)
            ?: throw IOException("Failed to check backend targeting: empty API response")
        // A body that is not valid BackendTargetingResult JSON throws kotlinx's
        // SerializationException, which is not an IOException.
        return json.decodeFromString(BackendTargetingResult.serializer(), response)
    }

    /**
     * One generic method serves all five endpoints. The matching KSerializer is passed in because
     * T is not reified, and the return value is the raw body, or null when it is empty.
     */
    private fun <T> post(endpoint: ContactsEndpoint, serializer: KSerializer<T>, body: T): String? =
        httpClient.loadUrlResponse(
            URLRequest(
                url = urlProvider.resolveContactsUrl(endpoint),
                method = "POST",
                serializedBody = json.encodeToString(serializer, body),
            )
        )
}
