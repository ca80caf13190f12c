/*
 * Converts single-choice branch rules, conditions and answers from survey entity types into the
 * core branch-logic types.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.SingleChoiceBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicSingleChoiceCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicSingleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyLogicSingleCondition
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic

/**
 * The when has no else branch, so a new SurveyLogicSingleCondition value must be mapped here
 * before this compiles.
 */
internal fun SurveyLogicSingleCondition.toCoreCondition(): BranchLogicSingleChoiceCondition {
    return when (this) {
        SurveyLogicSingleCondition.HAS_ANY_VALUE -> BranchLogicSingleChoiceCondition.HAS_ANY_VALUE
        SurveyLogicSingleCondition.IS -> BranchLogicSingleChoiceCondition.IS
        SurveyLogicSingleCondition.IS_NOT -> BranchLogicSingleChoiceCondition.IS_NOT
    }
}

internal fun SurveyPointSingleLogic.toCoreLogic() = SingleChoiceBranchLogic(
    orderNumber = orderNumber,
    goTo = goTo,
    group = BranchLogicSingleChoiceGroup(
        condition = condition.toCoreCondition(),
        value = values
    )
)

/**
 * Wraps a possibly null selected option id. pointId defaults to 0 when the caller gives none, and
 * a null receiver stays null inside the result.
 */
internal fun Long?.toCoreSingleAnswered(pointId: Long = 0L): QuestionAnswered.Single {
    return QuestionAnswered.Single(pointId, this)
}
