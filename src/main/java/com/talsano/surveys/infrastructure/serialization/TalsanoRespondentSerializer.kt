/*
 * Implements RespondentSerializer by handing each request body, with the serializer generated for
 * its class, to the injected jsonSerialization object's d method and returning its string result;
 * it keeps no state.
 */
package com.talsano.surveys.infrastructure.serialization

import c7.c_2
import com.talsano.surveys.infrastructure.network.QuestionAnsweredRequestBody
import com.talsano.surveys.infrastructure.network.SurveySeenRequestBody

internal class TalsanoRespondentSerializer(private val jsonSerialization: c_2) :
    RespondentSerializer {

    override fun serializeQuestionAnsweredRequestBody(body: QuestionAnsweredRequestBody): String =
        jsonSerialization.d(
            QuestionAnsweredRequestBody.serializer(),
            body
        )

    override fun serializeSurveySeenRequestBody(body: SurveySeenRequestBody): String =
        jsonSerialization.d(
            SurveySeenRequestBody.serializer(),
            body
        )
}
