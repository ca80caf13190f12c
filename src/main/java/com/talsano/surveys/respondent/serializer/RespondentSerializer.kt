/*
 * Declares how answered-question and survey-seen request bodies are turned into strings, leaving
 * the encoding to the implementing class.
 */
package com.talsano.surveys.respondent.serializer

import com.talsano.surveys.infrastructure.network.SurveySeenRequestBody
import com.talsano.surveys.respondent.api.QuestionAnsweredRequestBody

internal interface RespondentSerializer {
    fun serializeQuestionAnsweredRequestBody(body: QuestionAnsweredRequestBody): String

    fun serializeSurveySeenRequestBody(body: SurveySeenRequestBody): String
}
