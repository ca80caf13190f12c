/*
 * Declares how the next point id is picked after a question is answered, with one method per
 * question type. Each takes that type's answer shape and its list of branch rules and returns a
 * nullable point id.
 */
package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyPointFileUploadLogic
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyPointMatrixLogic
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic

interface SurveyLogic {
    /**
     * The answer shapes differ by type: one nullable id for single and range, a list of ids for
     * multiple, nullable text for text and date, a flag for file upload, answerId/content pairs
     * from toFormAnswers for form, and a Long-to-Long map for matrix.
     */
    fun getSingleQuestionNextPointId(answerId: Long?, logics: List<SurveyPointSingleLogic>): Long?
    fun getMultipleQuestionNextPointId(answersIds: List<Long>, logics: List<SurveyPointMultipleLogic>): Long?
    fun getTextQuestionNextPointId(answer: String?, logics: List<SurveyPointTextLogic>): Long?
    fun getRangeQuestionNextPointId(answerId: Long?, logics: List<SurveyPointRangeLogic>): Long?
    fun getDateQuestionNextPointId(answer: String?, logics: List<SurveyPointDateLogic>): Long?
    fun getFileUploadQuestionNextPointId(hasAttachedFiles: Boolean, logics: List<SurveyPointFileUploadLogic>): Long?
    fun getFormQuestionNextPointId(answers: List<Pair<Long, String>>, logics: List<SurveyPointFormLogic>): Long?
    fun getMatrixQuestionNextPointId(answer: Map<Long, Long>, logics: List<SurveyPointMatrixLogic>): Long?
}
