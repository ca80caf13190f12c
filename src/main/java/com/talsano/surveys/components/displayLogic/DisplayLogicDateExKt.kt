/*
 * Converts date display-logic rules from the survey entity model into the core logic model.
 * toCoreLogic maps every group through toCoreGroup, which translates the group's condition with
 * toCoreCondition and keeps its value. The group operator goes through the shared toCoreOperator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.DateDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicDateGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicDateGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyLogicDateCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.DateDisplayLogicGroup

/**
 * The when has no else branch, so a new source condition stops compilation here until it is given
 * a core counterpart.
 */
fun SurveyLogicDateCondition.toCoreCondition(): DisplayLogicDateGroupCondition {
    return when (this) {
        SurveyLogicDateCondition.HAS_ANY_VALUE -> DisplayLogicDateGroupCondition.HAS_ANY_VALUE
        SurveyLogicDateCondition.QUESTION_IS_ANSWERED -> DisplayLogicDateGroupCondition.QUESTION_IS_ANSWERED
        SurveyLogicDateCondition.QUESTION_IS_NOT_ANSWERED -> DisplayLogicDateGroupCondition.QUESTION_IS_NOT_ANSWERED
    }
}

private fun DateDisplayLogicGroup.toCoreGroup(): DisplayLogicDateGroup {
    return DisplayLogicDateGroup(
        condition.toCoreCondition(),
        value,
    )
}

/**
 * The entity receiver is fully qualified because the simple name DateDisplayLogic refers to the
 * imported core type.
 */
fun com.talsano.surveys.entities.survey.surveyLogic.display.DateDisplayLogic.toCoreLogic(): DateDisplayLogic {
    return DateDisplayLogic(
        pointId,
        groups.map { it.toCoreGroup() },
        groupOperator.toCoreOperator()
    )
}
