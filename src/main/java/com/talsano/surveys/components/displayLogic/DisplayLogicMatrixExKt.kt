/*
 * Converts matrix display-logic rules from the entity model to the core model. It translates each
 * group's condition and answer-id operator, then the rule's group operator, through the shared
 * toCoreOperator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.MatrixDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMatrixGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicMatrixGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.MatrixDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyLogicMatrixCondition

/**
 * Each source condition, IS_BETWEEN included, maps one to one to the core condition of the same
 * name. With no else branch, a new source condition must be mapped here before this compiles.
 */
fun SurveyLogicMatrixCondition.toCoreCondition(): DisplayLogicMatrixGroupCondition {
    return when (this) {
        SurveyLogicMatrixCondition.IS -> DisplayLogicMatrixGroupCondition.IS
        SurveyLogicMatrixCondition.IS_NOT -> DisplayLogicMatrixGroupCondition.IS_NOT
        SurveyLogicMatrixCondition.IS_BETWEEN -> DisplayLogicMatrixGroupCondition.IS_BETWEEN
        SurveyLogicMatrixCondition.HAS_ANY_VALUE -> DisplayLogicMatrixGroupCondition.HAS_ANY_VALUE
    }
}

/**
 * Arguments go positionally as condition, value, answerId, then the converted answerIdOperator;
 * value and answerId pass through unchanged.
 */
private fun MatrixDisplayLogicGroup.toCoreGroup(): DisplayLogicMatrixGroup {
    return DisplayLogicMatrixGroup(
        condition.toCoreCondition(),
        value,
        answerId,
        answerIdOperator.toCoreOperator(),
    )
}

fun com.talsano.surveys.entities.survey.surveyLogic.display.MatrixDisplayLogic.toCoreLogic(): MatrixDisplayLogic {
    return MatrixDisplayLogic(
        pointId,
        groups.map { it.toCoreGroup() },
        groupOperator.toCoreOperator()
    )
}
