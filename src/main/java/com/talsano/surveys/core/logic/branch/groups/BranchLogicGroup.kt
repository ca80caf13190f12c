package com.talsano.surveys.core.logic.branch.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

/** One condition of a branch rule, checked against the answer of its question type. */
interface BranchLogicGroup<T : QuestionAnswered> {
    fun isSatisfiedBy(answer: T): Boolean
}
