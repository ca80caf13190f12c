/*
 * Decodes a survey point in two passes. The whole point is read as a generic JsonObject and its
 * answer_type is taken from it. The tree is then decoded again with the concrete point class
 * chosen for that type, through the decoder's own Json instance so its configuration carries over.
 * Encoding goes the other way, dispatching on the runtime class to that class's generated
 * serializer.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads a survey point by its "answer_type": "nps", "form", the "button_*" types, or a question.
 * The point's answer type is copied into its "settings" object when that lacks one, since the
 * settings classes are chosen by it as well.
 */
object SurveyPointSerializer : KSerializer<SurveyPoint> {
    /**
     * JsonElement's descriptor is used because the input shape varies with the type. It describes
     * no fixed structure of a survey point.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): SurveyPoint {
        val input = decoder as? JsonDecoder
            ?: throw SerializationException("A survey point can only be read from JSON")
        val point = input.decodeJsonElement().jsonObject
        // A point without answer_type fails here at once, before any class is chosen.
        val answerType = point[ANSWER_TYPE_KEY]?.jsonPrimitive?.contentOrNull
            ?: throw SerializationException("A survey point has no answer_type")
        val settings = point[SETTINGS_KEY] as? JsonObject
        // Example: {"answer_type":"text","settings":{}} is rebuilt with settings
        // {"answer_type":"text"}, letting SurveyQuestionPointSettingsSerializer pick the text
        // settings class. Settings that are not an object, or that already name a type, pass
        // through unchanged, and the original JsonObject is never modified.
        val typedPoint = if (settings != null && ANSWER_TYPE_KEY !in settings) {
            JsonObject(point + (SETTINGS_KEY to JsonObject(settings + (ANSWER_TYPE_KEY to JsonPrimitive(answerType)))))
        } else {
            point
        }
        // A null from fromString is rejected explicitly. Every other recognized type not named
        // here is decoded as a question point.
        return when (SurveyAnswerType.fromString(answerType)) {
            SurveyAnswerType.NPS -> input.json.decodeFromJsonElement(SurveyNpsSurveyPoint.serializer(), typedPoint)
            SurveyAnswerType.FORM -> input.json.decodeFromJsonElement(SurveyFormSurveyPoint.serializer(), typedPoint)
            SurveyAnswerType.BUTTON_NEXT,
            SurveyAnswerType.BUTTON_LINK,
            SurveyAnswerType.BUTTON_CLOSE ->
                input.json.decodeFromJsonElement(SurveyCtaSurveyPoint.serializer(), typedPoint)
            null -> throw SerializationException("Unsupported survey point answer type: $answerType")
            else -> input.json.decodeFromJsonElement(SurveyQuestionSurveyPoint.serializer(), typedPoint)
        }
    }

    override fun serialize(encoder: Encoder, value: SurveyPoint) {
        // Only these four classes can be written. A new SurveyPoint subclass needs a branch here
        // as well as in deserialize.
        when (value) {
            is SurveyQuestionSurveyPoint -> encoder.encodeSerializableValue(SurveyQuestionSurveyPoint.serializer(), value)
            is SurveyNpsSurveyPoint -> encoder.encodeSerializableValue(SurveyNpsSurveyPoint.serializer(), value)
            is SurveyFormSurveyPoint -> encoder.encodeSerializableValue(SurveyFormSurveyPoint.serializer(), value)
            is SurveyCtaSurveyPoint -> encoder.encodeSerializableValue(SurveyCtaSurveyPoint.serializer(), value)
            else -> throw SerializationException("Unsupported survey point: ${value::class.simpleName}")
        }
    }

    private const val SETTINGS_KEY = "settings"
}
