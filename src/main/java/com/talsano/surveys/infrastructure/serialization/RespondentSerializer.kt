/*
 * Declares the two calls that turn respondent request bodies, for an answered question and a seen
 * survey, into strings.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.infrastructure.network.QuestionAnsweredRequestBody
import com.talsano.surveys.infrastructure.network.SurveySeenRequestBody

internal interface RespondentSerializer {
    fun serializeQuestionAnsweredRequestBody(body: QuestionAnsweredRequestBody): String
    fun serializeSurveySeenRequestBody(body: SurveySeenRequestBody): String
}
