/*
 * Converts file-upload branch rules and answers from entity types into core logic types.
 * toCoreLogic keeps orderNumber and goTo, maps the single condition through toCoreCondition and
 * wraps it in a one-condition group. toCoreFileUploadAnswered turns a has-files flag into the
 * answer the rules are tested on.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.branch.FileUploadBranchLogic
import com.talsano.surveys.core.logic.branch.groups.BranchLogicFileUploadCondition
import com.talsano.surveys.core.logic.branch.groups.BranchLogicFileUploadGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyLogicFileUploadCondition
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyPointFileUploadLogic

/**
 * Each constant maps to the same-named core constant; the exhaustive when expression forces any
 * new entity constant to be mapped here.
 */
fun SurveyLogicFileUploadCondition.toCoreCondition(): BranchLogicFileUploadCondition =
    when (this) {
        SurveyLogicFileUploadCondition.QUESTION_IS_ANSWERED -> 
            BranchLogicFileUploadCondition.QUESTION_IS_ANSWERED
        SurveyLogicFileUploadCondition.QUESTION_IS_NOT_ANSWERED -> 
            BranchLogicFileUploadCondition.QUESTION_IS_NOT_ANSWERED
        SurveyLogicFileUploadCondition.HAS_ANY_VALUE -> 
            BranchLogicFileUploadCondition.HAS_ANY_VALUE
    }

/**
 * The answer holds only whether files are attached, not the files themselves; for example, true
 * with pointId 7 gives an answer for point 7 with hasAttachedFiles = true. pointId is 0 when
 * omitted.
 */
fun Boolean.toCoreFileUploadAnswered(pointId: Long = 0L): QuestionAnswered.FileUpload =
    QuestionAnswered.FileUpload(
        pointId = pointId,
        hasAttachedFiles = this
    )

fun SurveyPointFileUploadLogic.toCoreLogic(): FileUploadBranchLogic =
    FileUploadBranchLogic(
        orderNumber = orderNumber,
        goTo = goTo,
        group = BranchLogicFileUploadGroup(condition.toCoreCondition())
    )
