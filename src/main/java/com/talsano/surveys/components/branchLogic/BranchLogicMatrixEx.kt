/*
 * Converts matrix-question branch rules and answers into core logic types. toCoreLogic maps every
 * group through the private toCoreGroup, which maps the condition and row operator and renames
 * answerIds to rowIds, and it carries the group operator across. toCoreMatrixAnswered turns a map
 * of ids into the answer list the groups are checked against.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.MatrixBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicMatrixCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicMatrixGroup
import com.talsano.surveys.core.logic.display.models.MatrixAnswer
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyLogicMatrixCondition
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyLogicMatrixGroup
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyPointMatrixLogic

/**
 * The exhaustive when expression forces any new SurveyLogicMatrixCondition constant to be mapped
 * here.
 */
fun SurveyLogicMatrixCondition.toCoreCondition(): BranchLogicMatrixCondition =
    when (this) {
        SurveyLogicMatrixCondition.IS -> BranchLogicMatrixCondition.IS
        SurveyLogicMatrixCondition.IS_NOT -> BranchLogicMatrixCondition.IS_NOT
        SurveyLogicMatrixCondition.IS_BETWEEN -> BranchLogicMatrixCondition.IS_BETWEEN
        SurveyLogicMatrixCondition.HAS_ANY_VALUE -> BranchLogicMatrixCondition.HAS_ANY_VALUE
    }

/**
 * The entity's answerIds and answerIdOperator become rowIds and rowOperator; a null operator stays
 * null.
 */
private fun SurveyLogicMatrixGroup.toCoreGroup() = BranchLogicMatrixGroup(
    condition = condition.toCoreCondition(),
    values = values,
    rowIds = answerIds,
    rowOperator = answerIdOperator?.toCoreOperator()
)

/**
 * Groups keep their order, and a null groupOperator passes through as null.
 */
fun SurveyPointMatrixLogic.toCoreLogic(): MatrixBranchLogic =
    MatrixBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        groups = groups.map { it.toCoreGroup() },
        groupOperator = groupOperator?.toCoreOperator()
    )

/**
 * One MatrixAnswer per map entry, built from key then value; since map keys are unique, each key
 * appears at most once, and an empty map gives an empty list.
 */
fun Map<Long, Long>.toCoreMatrixAnswered(pointId: Long = 0L): QuestionAnswered.Matrix =
    QuestionAnswered.Matrix(
        pointId = pointId,
        answers = this.map { MatrixAnswer(it.key, it.value) }
    )
