/*
 * Sealed base for display logic types, each giving its point id, answer type and group operator;
 * DisplayLogicSerializer handles the JSON, and each subclass does its own parcelling.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.infrastructure.serialization.DisplayLogicSerializer
import kotlinx.serialization.Serializable

@Serializable(with = DisplayLogicSerializer::class)
sealed class DisplayLogic : Parcelable {
    abstract val pointId: Long
    abstract val answerType: SurveyAnswerType
    abstract val groupOperator: SurveyLogicOperator
}
