/*
 * Chooses which concrete DisplayLogic deserializer runs by looking at the parsed JSON of an entry
 * before decoding it. JsonContentPolymorphicSerializer calls selectDeserializer with that element
 * first, so the answer type already in the data is the only discriminator needed.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.display.DateDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.FileUploadDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.FormDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.MatrixDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.MultipleChoiceDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.RangeDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.SingleChoiceDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.TextDisplayLogic
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads one display-logic entry: its "answer_type" (the type of the point it depends on) picks the
 * class. The scale types (NPS, numerical, CSAT, shape, smiley) share the range logic.
 */
object DisplayLogicSerializer : JsonContentPolymorphicSerializer<DisplayLogic>(DisplayLogic::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<DisplayLogic> {
        // jsonObject throws if the entry is not an object, and jsonPrimitive throws if answer_type
        // holds an array or object. A missing key or a JSON null leaves typeName null.
        val typeName = element.jsonObject["answer_type"]?.jsonPrimitive?.contentOrNull
        // Any value not matched below, including a null from fromString, falls to else. That
        // aborts decoding with a SerializationException quoting the raw string.
        return when (SurveyAnswerType.fromString(typeName)) {
            SurveyAnswerType.SINGLE -> SingleChoiceDisplayLogic.serializer()
            SurveyAnswerType.MULTIPLE -> MultipleChoiceDisplayLogic.serializer()
            // Five scale types share one class. A new scale answer type must be listed here and
            // also in SurveyQuestionPointSettingsSerializer, or it reaches else and throws.
            SurveyAnswerType.NPS,
            SurveyAnswerType.NUMERICAL,
            SurveyAnswerType.CSAT,
            SurveyAnswerType.SHAPE,
            SurveyAnswerType.SMILEY_SCALE -> RangeDisplayLogic.serializer()
            SurveyAnswerType.TEXT -> TextDisplayLogic.serializer()
            SurveyAnswerType.DATE -> DateDisplayLogic.serializer()
            SurveyAnswerType.MATRIX -> MatrixDisplayLogic.serializer()
            SurveyAnswerType.FORM -> FormDisplayLogic.serializer()
            SurveyAnswerType.FILE_UPLOAD -> FileUploadDisplayLogic.serializer()
            else -> throw SerializationException("Unsupported display logic answer type: $typeName")
        }
    }
}
