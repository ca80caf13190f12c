package com.talsano.surveys.core.logic.branch

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

sealed class BranchLogic {
    /**
     * Rules are tried in ascending orderNumber, and the first match supplies goTo.
     */
    abstract val orderNumber: Int
    abstract val goTo: Long

    /**
     * Checks if provided answer matches this logic rules.
     */
    abstract fun isSatisfiedBy(answer: QuestionAnswered): Boolean
}
