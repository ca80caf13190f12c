/*
 * Converts range-question branch rules and answers into core logic types. toCoreLogic builds one
 * group from the condition mapped by toCoreCondition and the rule's values, keeping orderNumber
 * and goTo, and toCoreRangeAnswered wraps the selected id as the answer the group is evaluated
 * against.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.RangeBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicRangeCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicRangeGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyLogicRangeCondition
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic

/**
 * The exhaustive when expression forces any new SurveyLogicRangeCondition constant to be mapped
 * here.
 */
fun SurveyLogicRangeCondition.toCoreCondition(): BranchLogicRangeCondition =
    when (this) {
        SurveyLogicRangeCondition.IS -> BranchLogicRangeCondition.IS
        SurveyLogicRangeCondition.IS_NOT -> BranchLogicRangeCondition.IS_NOT
        SurveyLogicRangeCondition.IS_BETWEEN -> BranchLogicRangeCondition.IS_BETWEEN
        SurveyLogicRangeCondition.HAS_ANY_VALUE -> BranchLogicRangeCondition.HAS_ANY_VALUE
    }

fun SurveyPointRangeLogic.toCoreLogic(): RangeBranchLogic =
    RangeBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        group = BranchLogicRangeGroup(condition.toCoreCondition(), values)
    )

/**
 * Unlike the date answer, a null receiver is kept as a null answerId rather than replaced with a
 * default; pointId is 0 when omitted.
 */
fun Long?.toCoreRangeAnswered(pointId: Long = 0L): QuestionAnswered.Range =
    QuestionAnswered.Range(
        pointId = pointId,
        answerId = this
    )
