/*
 * Converts date-question branch rules and answers from survey entity types into core logic types.
 * toCoreLogic copies order and target and wraps the one entity condition, mapped by
 * toCoreCondition, in a single group; toCoreDateAnswered builds the answer that such rules are
 * checked against.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.DateBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicDateCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicDateGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyLogicDateCondition
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic

/**
 * Because this when is an expression, it must be exhaustive, so a new SurveyLogicDateCondition
 * constant fails to compile until it is mapped here.
 */
fun SurveyLogicDateCondition.toCoreCondition(): BranchLogicDateCondition =
    when (this) {
        SurveyLogicDateCondition.QUESTION_IS_ANSWERED -> 
            BranchLogicDateCondition.QUESTION_IS_ANSWERED
        SurveyLogicDateCondition.QUESTION_IS_NOT_ANSWERED -> 
            BranchLogicDateCondition.QUESTION_IS_NOT_ANSWERED
        SurveyLogicDateCondition.HAS_ANY_VALUE -> 
            BranchLogicDateCondition.HAS_ANY_VALUE
    }

/**
 * A null receiver becomes an empty answer string, so the core never gets null; pointId is 0 unless
 * the caller passes one.
 */
fun String?.toCoreDateAnswered(pointId: Long = 0L): QuestionAnswered.Date =
    QuestionAnswered.Date(
        pointId = pointId,
        answer = this ?: ""
    )

fun SurveyPointDateLogic.toCoreLogic(): DateBranchLogic =
    DateBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        group = BranchLogicDateGroup(condition.toCoreCondition())
    )
