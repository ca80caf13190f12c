package com.talsano.surveys.core.logic.display.groups

import com.talsano.surveys.core.logic.display.models.QuestionAnswered

/** One condition of a display rule, checked against the answer of its question type. */
interface DisplayLogicGroup<T : QuestionAnswered> {
    fun isSatisfiedBy(answer: T): Boolean
}
