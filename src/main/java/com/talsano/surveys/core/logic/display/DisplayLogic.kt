/*
 * Common contract for display rules that test a possibly null answer against one point and a list
 * of groups joined by AND or OR.
 */
package com.talsano.surveys.core.logic.display

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.groups.DisplayLogicGroup
import com.talsano.surveys.core.logic.display.models.QuestionAnswered

sealed class DisplayLogic {
    abstract fun isSatisfied(providedAnswer: QuestionAnswered?): Boolean
    abstract val pointId: Long
    /**
     * The out projection lets a subtype narrow this list to its own group type.
     */
    abstract val groups: List<DisplayLogicGroup<out QuestionAnswered>>
    abstract val groupOperator: AndOrOperator
}
