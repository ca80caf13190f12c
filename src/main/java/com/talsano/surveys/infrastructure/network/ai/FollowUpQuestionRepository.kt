/*
 * Requests a follow-up question for a text answer. The dialog so far and the language are posted
 * as JSON to the workspace's follow-up URL, and the reply's question field is returned. The
 * blocking HTTP call runs on the injected dispatcher. Any failure, an empty body, or a reply
 * without a question yields null, so callers only need to handle a missing question.
 */
package com.talsano.surveys.infrastructure.network.ai

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.URLRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Asks the backend for a follow-up question to a text answer, given the dialog so far.
 */
interface FollowUpQuestionRepository {
    /**
     * Returns the next question, or null when none could be had (any failure included).
     */
    suspend fun requestFollowUpQuestion(dialogs: List<FollowUpDialog>, language: String?): String?
}

/**
 * One question of a text point's dialog and the respondent's answer to it.
 */
@Serializable
data class FollowUpDialog(
    val question: String,
    val answer: String,
)

@Serializable
internal class FollowUpQuestionRequestBody(
    val language: String?,
    val dialogs: List<FollowUpDialog>,
)

/**
 * question defaults to null, so a reply of {} still decodes and simply yields no follow-up.
 */
@Serializable
internal class FollowUpQuestionResponse(
    val question: String? = null,
)

internal class TalsanoFollowUpQuestionRepository(
    private val httpClient: TalsanoHttpClient,
    private val urlProvider: UrlProvider,
    private val json: Json,
    private val logger: SdkLogger,
    private val dispatcher: CoroutineDispatcher,
) : FollowUpQuestionRepository {

    /**
     * withContext moves the blocking HTTP call from the caller's thread onto the injected
     * dispatcher.
     */
    override suspend fun requestFollowUpQuestion(dialogs: List<FollowUpDialog>, language: String?): String? =
        withContext(dispatcher) {
            try {
                val body = FollowUpQuestionRequestBody(language, dialogs)
                // An empty response body returns null straight out of withContext, with no
                // decoding.
                val response = httpClient.loadUrlResponse(
                    URLRequest(
                        url = urlProvider.resolveFollowUpQuestionUrl(),
                        method = "POST",
                        serializedBody = json.encodeToString(FollowUpQuestionRequestBody.serializer(), body),
                    )
                ) ?: return@withContext null
                json.decodeFromString(FollowUpQuestionResponse.serializer(), response).question
            } catch (e: Exception) {
                // If the coroutine was cancelled, this rethrows CancellationException, so a
                // cancellation is neither logged nor turned into null.
                currentCoroutineContext().ensureActive()
                // Encoding, HTTP and decoding failures all end up here, so they are logged and not
                // rethrown.
                logger.error("Presentation", "Failed to load a follow-up question", e)
                null
            }
        }
}
