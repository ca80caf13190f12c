/*
 * Converts multiple-choice display-logic rules from the entity model to the core model.
 * toCoreLogic maps each group through toCoreGroup, which translates its condition and keeps its
 * value, and converts the group operator with the shared toCoreOperator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.MultipleChoiceDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMultipleChoiceGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMultipleChoiceGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.MultipleChoiceDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyLogicMultipleCondition

/**
 * Each of the five source conditions maps to the core condition of the same name. Because there is
 * no else branch, adding a source condition breaks compilation until it is mapped here.
 */
fun SurveyLogicMultipleCondition.toCoreCondition(): DisplayLogicMultipleChoiceGroupCondition {
    return when (this) {
        SurveyLogicMultipleCondition.IS_EXACTLY -> DisplayLogicMultipleChoiceGroupCondition.IS_EXACTLY
        SurveyLogicMultipleCondition.INCLUDES_ALL -> DisplayLogicMultipleChoiceGroupCondition.INCLUDES_ALL
        SurveyLogicMultipleCondition.INCLUDES_ANY -> DisplayLogicMultipleChoiceGroupCondition.INCLUDES_ANY
        SurveyLogicMultipleCondition.DOES_NOT_INCLUDE_ANY -> DisplayLogicMultipleChoiceGroupCondition.DOES_NOT_INCLUDE_ANY
        SurveyLogicMultipleCondition.HAS_ANY_VALUE -> DisplayLogicMultipleChoiceGroupCondition.HAS_ANY_VALUE
    }
}

/**
 * The value is passed through unchanged; only the condition is translated into the core enum.
 */
private fun MultipleChoiceDisplayLogicGroup.toCoreGroup(): DisplayLogicMultipleChoiceGroup {
    return DisplayLogicMultipleChoiceGroup(
        condition.toCoreCondition(),
        value,
    )
}

fun com.talsano.surveys.entities.survey.surveyLogic.display.MultipleChoiceDisplayLogic.toCoreLogic(): MultipleChoiceDisplayLogic {
    return MultipleChoiceDisplayLogic(
        pointId,
        groups.map { it.toCoreGroup() },
        groupOperator.toCoreOperator()
    )
}
