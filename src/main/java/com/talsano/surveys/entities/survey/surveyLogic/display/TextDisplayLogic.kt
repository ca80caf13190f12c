/*
 * Display logic for text questions: each group checks a condition against a word list, and
 * groupOperator applies over the groups. Unlike the form and matrix groups, both classes here are
 * parcelled by Parcelize.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyLogicTextCondition
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * pointId, answerType and groupOperator override DisplayLogic members and have no defaults, so
 * JSON must carry all of them, along with groups.
 */
@Parcelize
@Serializable
data class TextDisplayLogic(
    @SerialName("point_id")
    override val pointId: Long,
    @SerialName("answer_type")
    override val answerType: SurveyAnswerType,
    @SerialName("group_operator")
    override val groupOperator: SurveyLogicOperator,
    val groups: List<TextDisplayLogicGroup>,
) : DisplayLogic()

/**
 * [valueOperator] joins the [value] words (all of them or any of them).
 */
@Parcelize
@Serializable
data class TextDisplayLogicGroup(
    val condition: SurveyLogicTextCondition,
    val value: List<String> = emptyList(),
    @SerialName("value_operator")
    val valueOperator: SurveyLogicOperator = SurveyLogicOperator.OR,
) : Parcelable
