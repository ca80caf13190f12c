/*
 * Posts a survey's answers and its seen reports to the respondent host. Each call resolves the
 * survey's URL, serializes the body with the RespondentSerializer and sends it through
 * TalsanoHttpClient, discarding any response body. A failure reaches the caller as IOException, or
 * as HttpException for a non-2xx status, on the calling thread.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.respondent.api.QuestionAnsweredRequestBody
import com.talsano.surveys.respondent.serializer.RespondentSerializer
import java.io.IOException

/**
 * Sends answers and "seen" reports of a survey. Blocking.
 */
internal interface RespondentApi {
    @Throws(IOException::class)
    fun sendQuestionAnswered(surveyId: String, body: QuestionAnsweredRequestBody)

    @Throws(IOException::class)
    fun sendSurveySeen(surveyId: String, body: SurveySeenRequestBody)
}

internal class TalsanoRespondentApi(
    private val httpClient: TalsanoHttpClient,
    private val urlProvider: UrlProvider,
    private val serializer: RespondentSerializer,
) : RespondentApi {

    /**
     * The survey id travels only in the URL path, percent-encoded by UrlProvider; the body carries
     * the answers.
     */
    override fun sendQuestionAnswered(surveyId: String, body: QuestionAnsweredRequestBody) {
        httpClient.loadUrlResponse(
            URLRequest(
                url = urlProvider.resolveQuestionAnsweredUrl(surveyId),
                method = "POST",
                serializedBody = serializer.serializeQuestionAnsweredRequestBody(body),
            )
        )
    }

    /**
     * Same flow as sendQuestionAnswered, posted to the survey's "seen" URL instead.
     */
    override fun sendSurveySeen(surveyId: String, body: SurveySeenRequestBody) {
        httpClient.loadUrlResponse(
            URLRequest(
                url = urlProvider.resolveSurveySeenUrl(surveyId),
                method = "POST",
                serializedBody = serializer.serializeSurveySeenRequestBody(body),
            )
        )
    }
}
