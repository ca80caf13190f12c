/*
 * Lets kotlinx.serialization decode a question point's settings polymorphically by inspecting the
 * JSON content first, with the answer type as the only discriminator. Settings that reach it by
 * any path other than SurveyPointSerializer must carry that key themselves. The file also holds
 * the key name shared by both serializers.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Picks the settings class of a question point by the "answer_type" in the settings object
 * (SurveyPointSerializer copies the point's answer type there when the settings lack it).
 */
object SurveyQuestionPointSettingsSerializer :
    JsonContentPolymorphicSerializer<SurveyQuestionPointSettings>(SurveyQuestionPointSettings::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<SurveyQuestionPointSettings> {
        // The key is read from the settings object itself, never from the enclosing point.
        // jsonObject throws if the settings are not an object.
        val typeName = element.jsonObject[ANSWER_TYPE_KEY]?.jsonPrimitive?.contentOrNull
        // NPS, form and button types have no case here because SurveyPointSerializer decodes those
        // points as other classes. Reaching this selector with them, or with an unknown type,
        // throws.
        return when (SurveyAnswerType.fromString(typeName)) {
            SurveyAnswerType.SINGLE -> SurveyPointSingleSettings.serializer()
            SurveyAnswerType.MULTIPLE -> SurveyPointMultipleSettings.serializer()
            // The numerical, shape, CSAT and smiley scale types each get their own settings class,
            // even though their display logic shares one class.
            SurveyAnswerType.NUMERICAL -> SurveyPointNumericalSettings.serializer()
            SurveyAnswerType.SHAPE -> SurveyPointShapeSettings.serializer()
            SurveyAnswerType.CSAT -> SurveyPointCsatSettings.serializer()
            SurveyAnswerType.SMILEY_SCALE -> SurveyPointSmileyScaleSettings.serializer()
            SurveyAnswerType.DATE -> SurveyPointDateSettings.serializer()
            SurveyAnswerType.TEXT -> SurveyPointTextSettings.serializer()
            SurveyAnswerType.MATRIX -> SurveyPointMatrixSettings.serializer()
            SurveyAnswerType.FILE_UPLOAD -> SurveyPointFileUploadSettings.serializer()
            else -> throw SerializationException("Unsupported question answer type: $typeName")
        }
    }
}

/**
 * A single constant ensures the key injected into settings and the key read back here cannot drift
 * apart.
 */
internal const val ANSWER_TYPE_KEY = "answer_type"
