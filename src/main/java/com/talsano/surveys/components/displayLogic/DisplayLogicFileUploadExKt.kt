/*
 * Converts file-upload display-logic rules from the entity model to the core model. toCoreLogic
 * maps each group through toCoreGroup and converts the group operator with the shared
 * toCoreOperator.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.FileUploadDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFileUploadGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFileUploadGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.FileUploadDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyLogicFileUploadCondition

fun SurveyLogicFileUploadCondition.toCoreCondition(): DisplayLogicFileUploadGroupCondition {
    return when (this) {
        SurveyLogicFileUploadCondition.QUESTION_IS_ANSWERED -> DisplayLogicFileUploadGroupCondition.QUESTION_IS_ANSWERED
        SurveyLogicFileUploadCondition.QUESTION_IS_NOT_ANSWERED -> DisplayLogicFileUploadGroupCondition.QUESTION_IS_NOT_ANSWERED
        SurveyLogicFileUploadCondition.HAS_ANY_VALUE -> DisplayLogicFileUploadGroupCondition.HAS_ANY_VALUE
    }
}

/**
 * Unlike date and choice groups, a file-upload group carries only its translated condition, with
 * no value to compare against.
 */
private fun FileUploadDisplayLogicGroup.toCoreGroup(): DisplayLogicFileUploadGroup {
    return DisplayLogicFileUploadGroup(
        condition.toCoreCondition()
    )
}

/**
 * Groups keep their original order through map. The receiver is fully qualified because the simple
 * name refers to the imported core FileUploadDisplayLogic.
 */
fun com.talsano.surveys.entities.survey.surveyLogic.display.FileUploadDisplayLogic.toCoreLogic(): FileUploadDisplayLogic {
    return FileUploadDisplayLogic(
        pointId,
        groups.map { it.toCoreGroup() },
        groupOperator.toCoreOperator()
    )
}
