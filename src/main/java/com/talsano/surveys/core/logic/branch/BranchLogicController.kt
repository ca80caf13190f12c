package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

internal object BranchLogicController {
    /**
     * Returns [BranchLogic.goTo] of the first [BranchLogic], in [BranchLogic.orderNumber] order,
     * that satisfies the [answer], if any.
     *
     * @param answer [QuestionAnswered], the latest answer.
     * @param rules a list of [BranchLogic] to check.
     * @return [Long] id of the next point to be displayed or null if no [rules] matched.
     */
    fun resolveNextPointId(answer: QuestionAnswered, rules: List<BranchLogic>): Long? {
        // sortedBy keeps the original order of rules that share an orderNumber and leaves the
        // passed list untouched. An empty list gives null.
        return rules
            .sortedBy { it.orderNumber }
            .firstOrNull { it.isSatisfiedBy(answer) }
            ?.goTo
    }
}
