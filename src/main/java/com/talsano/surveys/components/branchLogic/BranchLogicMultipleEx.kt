/*
 * Converts multiple-choice branch rules and answers into core logic types. toCoreLogic keeps
 * orderNumber and goTo and builds one group from the mapped condition plus the rule's values,
 * which the core compares against the chosen ids. toCoreMultipleAnswered wraps the list of chosen
 * ids as the answer that such a group is checked against.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.MultipleChoiceBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicMultipleChoiceCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicMultipleChoiceGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyLogicMultipleCondition
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic

/**
 * The exhaustive when expression means a new SurveyLogicMultipleCondition constant must be mapped
 * here before the code compiles.
 */
fun SurveyLogicMultipleCondition.toCoreCondition(): BranchLogicMultipleChoiceCondition =
    when (this) {
        SurveyLogicMultipleCondition.IS_EXACTLY -> 
            BranchLogicMultipleChoiceCondition.IS_EXACTLY
        SurveyLogicMultipleCondition.INCLUDES_ALL -> 
            BranchLogicMultipleChoiceCondition.INCLUDES_ALL
        SurveyLogicMultipleCondition.INCLUDES_ANY -> 
            BranchLogicMultipleChoiceCondition.INCLUDES_ANY
        SurveyLogicMultipleCondition.DOES_NOT_INCLUDE_ANY -> 
            BranchLogicMultipleChoiceCondition.DOES_NOT_INCLUDE_ANY
        SurveyLogicMultipleCondition.HAS_ANY_VALUE -> 
            BranchLogicMultipleChoiceCondition.HAS_ANY_VALUE
    }

/**
 * Values are passed to the group positionally after the condition, unchanged.
 */
fun SurveyPointMultipleLogic.toCoreLogic(): MultipleChoiceBranchLogic =
    MultipleChoiceBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        group = BranchLogicMultipleChoiceGroup(condition.toCoreCondition(), values)
    )

/**
 * The id list is used as given, with no sorting or deduplication; for example, [3, 3] stays two
 * entries, and an empty list means nothing was chosen. pointId is 0 when omitted.
 */
fun List<Long>.toCoreMultipleAnswered(pointId: Long = 0L): QuestionAnswered.Multiple =
    QuestionAnswered.Multiple(
        pointId = pointId,
        answersIds = this
    )
