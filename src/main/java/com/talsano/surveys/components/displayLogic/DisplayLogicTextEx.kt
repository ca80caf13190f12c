/*
 * Turns text display-logic entities into core ones. toCoreLogic converts each group, and each
 * group converts its condition and its own valueOperator, separately from the logic-level
 * groupOperator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.TextDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicTextGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicTextGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.TextDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyLogicTextCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.TextDisplayLogic as EntityTextDisplayLogic

/**
 * This when maps all five text conditions one to one and has no else branch, so an unmapped new
 * constant fails compilation instead of falling through.
 */
fun SurveyLogicTextCondition.toCoreCondition(): DisplayLogicTextGroupCondition =
    when (this) {
        SurveyLogicTextCondition.ANSWER_CONTAINS -> DisplayLogicTextGroupCondition.ANSWER_CONTAINS
        SurveyLogicTextCondition.ANSWER_DOES_NOT_CONTAIN -> DisplayLogicTextGroupCondition.ANSWER_DOES_NOT_CONTAIN
        SurveyLogicTextCondition.QUESTION_IS_ANSWERED -> DisplayLogicTextGroupCondition.QUESTION_IS_ANSWERED
        SurveyLogicTextCondition.QUESTION_IS_NOT_ANSWERED -> DisplayLogicTextGroupCondition.QUESTION_IS_NOT_ANSWERED
        SurveyLogicTextCondition.HAS_ANY_VALUE -> DisplayLogicTextGroupCondition.HAS_ANY_VALUE
    }

/**
 * A text group is the only group type here that carries a per-group valueOperator as well as a
 * condition and value.
 */
private fun TextDisplayLogicGroup.toCoreGroup(): DisplayLogicTextGroup = DisplayLogicTextGroup(
    condition = condition.toCoreCondition(),
    value = value,
    valueOperator = valueOperator.toCoreOperator()
)

/**
 * Group order is kept by map, and the operator joining groups is converted separately from each
 * group's valueOperator.
 */
internal fun EntityTextDisplayLogic.toCoreLogic(): TextDisplayLogic = TextDisplayLogic(
    pointId = pointId,
    groups = groups.map { it.toCoreGroup() },
    groupOperator = groupOperator.toCoreOperator()
)
