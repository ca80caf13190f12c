/*
 * Implements SurveyLogic by turning each answer into its core answered form and each entity rule
 * into a core rule, then handing both to BranchLogicController.resolveNextPointId and returning
 * its result unchanged. The class holds no fields, so calls need no order and one instance can
 * serve every question.
 */
package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.components.branchLogic.toCoreDateAnswered
import com.talsano.surveys.components.branchLogic.toCoreFileUploadAnswered
import com.talsano.surveys.components.branchLogic.toCoreFormAnswered
import com.talsano.surveys.components.branchLogic.toCoreLogic
import com.talsano.surveys.components.branchLogic.toCoreMatrixAnswered
import com.talsano.surveys.components.branchLogic.toCoreMultipleAnswered
import com.talsano.surveys.components.branchLogic.toCoreRangeAnswered
import com.talsano.surveys.components.branchLogic.toCoreSingleAnswered
import com.talsano.surveys.components.branchLogic.toCoreTextAnswered
import com.talsano.surveys.core.logic.branch.BranchLogicController
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic
import com.talsano.surveys.entities.survey.surveyLogic.fileUpload.SurveyPointFileUploadLogic
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.surveyLogic.matrix.SurveyPointMatrixLogic
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic

class SurveyLogicImpl : SurveyLogic {

    /**
     * Both constants equal -1L, so the value alone cannot show which of the two is meant.
     */
    companion object {
        const val ANY_FIELD_ID = -1L
        const val ALL_ANSWER_CHOICES_ID = -1L
    }

    /**
     * answerId may be null, and it goes to toCoreSingleAnswered without a check. The handling of
     * an unanswered question is therefore decided there and in the controller.
     */
    override fun getSingleQuestionNextPointId(answerId: Long?, logics: List<SurveyPointSingleLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answerId.toCoreSingleAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * Rules are converted with map, which keeps their list order. An empty logics list gives the
     * controller no rules at all.
     */
    override fun getMultipleQuestionNextPointId(answersIds: List<Long>, logics: List<SurveyPointMultipleLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answersIds.toCoreMultipleAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    override fun getTextQuestionNextPointId(answer: String?, logics: List<SurveyPointTextLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answer.toCoreTextAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * A range answer arrives as a nullable id, the same shape as a single-choice answer, not as a
     * numeric value.
     */
    override fun getRangeQuestionNextPointId(answerId: Long?, logics: List<SurveyPointRangeLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answerId.toCoreRangeAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * The date arrives as a nullable String, and no parsing happens in this method.
     */
    override fun getDateQuestionNextPointId(answer: String?, logics: List<SurveyPointDateLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answer.toCoreDateAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * Only whether any file is attached reaches the rules, not how many files there are.
     */
    override fun getFileUploadQuestionNextPointId(hasAttachedFiles: Boolean, logics: List<SurveyPointFileUploadLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = hasAttachedFiles.toCoreFileUploadAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * Pairs come in the order given, and duplicate ids are passed through without being merged.
     */
    override fun getFormQuestionNextPointId(answers: List<Pair<Long, String>>, logics: List<SurveyPointFormLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answers.toCoreFormAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )

    /**
     * Map keys are unique, so each key can carry only one chosen Long value.
     */
    override fun getMatrixQuestionNextPointId(answer: Map<Long, Long>, logics: List<SurveyPointMatrixLogic>): Long? =
        BranchLogicController.resolveNextPointId(
            answer = answer.toCoreMatrixAnswered(),
            rules = logics.map { it.toCoreLogic() }
        )
}
