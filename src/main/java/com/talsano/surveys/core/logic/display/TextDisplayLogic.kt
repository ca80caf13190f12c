/*
 * Judges a text answer against a display rule by passing it to every text group and joining the
 * group results by the rule's operator.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicTextGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

public data class TextDisplayLogic(
    override val pointId: Long,
    override val groups: List<DisplayLogicTextGroup>,
    override val groupOperator: AndOrOperator
) : DisplayLogic() {

    override fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean {
        // A null answer or one of another kind makes the rule unmet instead of raising an error;
        // the point id is checked next.
        if (providedAnswer !is QuestionAnswered.Text) return false

        if (providedAnswer.pointId != pointId) return false

        return when (groupOperator) {
            AndOrOperator.AND -> groups.all { group -> group.isSatisfiedBy(providedAnswer) }
            AndOrOperator.OR -> groups.any { group -> group.isSatisfiedBy(providedAnswer) }
        }
    }
}
