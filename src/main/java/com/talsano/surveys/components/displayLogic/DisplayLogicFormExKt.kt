/*
 * Converts form display-logic rules from the entity model to the core model. toCoreLogic converts
 * each group and the group operator. Each group in turn converts its condition and its own
 * field-id operator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.FormDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFormCondition
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFormGroup
import com.talsano.surveys.entities.survey.surveyLogic.display.FormDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormCondition

fun SurveyLogicFormCondition.toCoreCondition(): DisplayLogicFormCondition {
    return when (this) {
        SurveyLogicFormCondition.IS_FILLED_IN -> DisplayLogicFormCondition.IS_FILLED_IN
        SurveyLogicFormCondition.IS_NOT_FILLED_IN -> DisplayLogicFormCondition.IS_NOT_FILLED_IN
        SurveyLogicFormCondition.HAS_ANY_VALUE -> DisplayLogicFormCondition.HAS_ANY_VALUE
    }
}

/**
 * Besides the condition, a form group keeps fieldId and converts fieldIdOperator with the shared
 * toCoreOperator. The argument order must match the core constructor's positional parameters.
 */
private fun FormDisplayLogicGroup.toCoreGroup(): DisplayLogicFormGroup {
    return DisplayLogicFormGroup(
        condition.toCoreCondition(),
        fieldIdOperator.toCoreOperator(),
        fieldId,
    )
}

fun com.talsano.surveys.entities.survey.surveyLogic.display.FormDisplayLogic.toCoreLogic(): FormDisplayLogic {
    return FormDisplayLogic(
        pointId,
        groups.map { it.toCoreGroup() },
        groupOperator.toCoreOperator()
    )
}
