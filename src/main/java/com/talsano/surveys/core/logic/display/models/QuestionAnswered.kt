/*
 * Models one answer to a survey question as a sealed hierarchy with one subtype per question kind,
 * and each subtype carries the pointId that display rules are matched against.
 */
package com.talsano.surveys.core.logic.display.models

sealed class QuestionAnswered {
    /**
     * isSatisfiedBy checks a DisplayLogic only against answers whose pointId equals the rule's own
     * pointId.
     */
    abstract val pointId: Long

    data class Single(
        override val pointId: Long,
        val answerId: Long?,
    ) : QuestionAnswered()

    data class Multiple(
        override val pointId: Long,
        val answersIds: List<Long>,
    ) : QuestionAnswered()

    data class Form(
        override val pointId: Long,
        val answers: List<FormAnswer>,
    ) : QuestionAnswered()

    data class Matrix(
        override val pointId: Long,
        val answers: List<MatrixAnswer>,
    ) : QuestionAnswered()

    data class Range(
        override val pointId: Long,
        val answerId: Long?,
    ) : QuestionAnswered()

    /**
     * Records only whether any files are attached, not the files themselves.
     */
    data class FileUpload(
        override val pointId: Long,
        val hasAttachedFiles: Boolean,
    ) : QuestionAnswered()

    data class Text(
        override val pointId: Long,
        val answer: String,
    ) : QuestionAnswered()

    data class Date(
        override val pointId: Long,
        val answer: String,
    ) : QuestionAnswered()
}
