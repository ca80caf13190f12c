/*
 * Encodes both respondent request bodies as JSON text through the injected kotlinx Json instance,
 * using each body's generated serializer.
 */
package com.talsano.surveys.respondent.serializer

import kotlinx.serialization.json.Json

import com.talsano.surveys.infrastructure.network.SurveySeenRequestBody
import com.talsano.surveys.respondent.api.QuestionAnsweredRequestBody

/**
 * Key naming, default handling and layout of the output follow whatever configuration the supplied
 * Json instance carries.
 */
internal class TalsanoRespondentSerializer(private val jsonSerialization: Json) :
    RespondentSerializer {

    override fun serializeQuestionAnsweredRequestBody(body: QuestionAnsweredRequestBody): String {
        return jsonSerialization.encodeToString(QuestionAnsweredRequestBody.serializer(), body)
    }

    override fun serializeSurveySeenRequestBody(body: SurveySeenRequestBody): String {
        return jsonSerialization.encodeToString(SurveySeenRequestBody.serializer(), body)
    }
}
