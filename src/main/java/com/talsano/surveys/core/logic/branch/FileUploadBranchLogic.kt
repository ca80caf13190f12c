/*
 * Branch rule for file-upload answers: only a QuestionAnswered.FileUpload accepted by its one
 * group matches and yields goTo.
 */
package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.branch.groups.BranchLogicFileUploadGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class FileUploadBranchLogic(
    override val orderNumber: Int,
    override val goTo: Long,
    val group: BranchLogicFileUploadGroup
) : BranchLogic() {
    /**
     * Any other answer type returns false without checking the group.
     */
    override fun isSatisfiedBy(answer: QuestionAnswered): Boolean =
        answer is QuestionAnswered.FileUpload && group.isSatisfiedBy(answer)
}
