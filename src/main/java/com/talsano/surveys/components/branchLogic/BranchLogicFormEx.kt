/*
 * Converts form-question branch rules and answers into core logic types. Unlike the single-group
 * rule files, a form rule holds a list of groups: toCoreLogic maps each one through the private
 * toCoreGroup, which maps its condition and field operator, and carries logicOperator over as
 * groupOperator. toCoreFormAnswered turns field id/answer pairs into the answer the groups are
 * evaluated against.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.FormBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicFormCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicFormGroup
import com.talsano.surveys.core.logic.display.models.FormAnswer
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormCondition
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormGroup
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic

/**
 * The exhaustive when expression means a new SurveyLogicFormCondition constant must be mapped here
 * before the code compiles.
 */
fun SurveyLogicFormCondition.toCoreCondition(): BranchLogicFormCondition =
    when (this) {
        SurveyLogicFormCondition.IS_FILLED_IN -> 
            BranchLogicFormCondition.IS_FILLED_IN
        SurveyLogicFormCondition.IS_NOT_FILLED_IN -> 
            BranchLogicFormCondition.IS_NOT_FILLED_IN
        SurveyLogicFormCondition.HAS_ANY_VALUE -> 
            BranchLogicFormCondition.HAS_ANY_VALUE
    }

/**
 * Each pair becomes one FormAnswer in list order, with the first value as fieldId and the second
 * as answer; duplicate field ids are kept as separate entries, and an empty list yields no
 * answers.
 */
fun List<Pair<Long, String>>.toCoreFormAnswered(pointId: Long = 0L): QuestionAnswered.Form =
    QuestionAnswered.Form(
        pointId = pointId,
        answers = this.map { (k, v) ->
            FormAnswer(
                fieldId = k,
                answer = v
            )
        }
    )

/**
 * fields is passed through unchanged; a null fieldOperator stays null rather than taking a
 * default.
 */
private fun SurveyLogicFormGroup.toCoreGroup(): BranchLogicFormGroup =
    BranchLogicFormGroup(
        condition = condition.toCoreCondition(),
        fieldOperator = fieldOperator?.toCoreOperator(), 
        fields = fields
    )

/**
 * logicOperator on the entity becomes groupOperator on the core rule, and it stays null if the
 * entity has none.
 */
fun SurveyPointFormLogic.toCoreLogic(): FormBranchLogic =
    FormBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        groups = groups.map { it.toCoreGroup() },
        groupOperator = logicOperator?.toCoreOperator()
    )
