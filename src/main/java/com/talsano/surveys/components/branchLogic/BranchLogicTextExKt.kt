/*
 * Converts text-question branch rules, conditions and answers from survey entity types into the
 * core branch-logic types.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.TextBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicTextCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicTextGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyLogicTextCondition
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic

/**
 * Exhaustive mapping with no else branch, so each new SurveyLogicTextCondition value needs a line
 * here.
 */
internal fun SurveyLogicTextCondition.toCoreCondition(): BranchLogicTextCondition {
    return when (this) {
        SurveyLogicTextCondition.HAS_ANY_VALUE -> BranchLogicTextCondition.HAS_ANY_VALUE
        SurveyLogicTextCondition.ANSWER_CONTAINS -> BranchLogicTextCondition.ANSWER_CONTAINS
        SurveyLogicTextCondition.ANSWER_DOES_NOT_CONTAIN -> BranchLogicTextCondition.ANSWER_DOES_NOT_CONTAIN
        SurveyLogicTextCondition.QUESTION_IS_ANSWERED -> BranchLogicTextCondition.QUESTION_IS_ANSWERED
        SurveyLogicTextCondition.QUESTION_IS_NOT_ANSWERED -> BranchLogicTextCondition.QUESTION_IS_NOT_ANSWERED
    }
}

/**
 * A null operator gives a null valueOperator; otherwise it is converted with toCoreOperator.
 */
internal fun SurveyPointTextLogic.toCoreLogic() = TextBranchLogic(
    orderNumber = orderNumber,
    goTo = goTo,
    group = BranchLogicTextGroup(
        condition = condition.toCoreCondition(),
        value = values,
        valueOperator = operator?.toCoreOperator()
    )
)

/**
 * orEmpty turns a null answer into "", so an unanswered and an empty text answer reach the core
 * logic identically; pointId defaults to 0.
 */
internal fun String?.toCoreTextAnswered(pointId: Long = 0L): QuestionAnswered.Text {
    return QuestionAnswered.Text(pointId, this.orEmpty())
}
