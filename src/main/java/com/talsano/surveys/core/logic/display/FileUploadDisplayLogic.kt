/*
 * Checks whether a file upload answer to this rule's point meets its groups, needing every group
 * under AND or at least one under OR.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicFileUploadGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

data class FileUploadDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicFileUploadGroup>,
    override val groupOperator: AndOrOperator,
) : DisplayLogic() {
    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        // Null or a non file upload answer fails at once, so the groups only receive a
        // QuestionAnswered.FileUpload.
        if (providedAnswer !is QuestionAnswered.FileUpload) return false
        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            // all returns false at the first failing group, so later groups are not evaluated.
            AndOrOperator.AND -> groups.all { group ->
                group.isSatisfiedBy(providedAnswer)
            }
            AndOrOperator.OR -> groups.any { group ->
                group.isSatisfiedBy(providedAnswer)
            }
        }
    }
}
