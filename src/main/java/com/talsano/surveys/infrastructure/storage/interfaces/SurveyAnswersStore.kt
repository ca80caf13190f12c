package com.talsano.surveys.infrastructure.storage.interfaces

/**
 * The answers given in the survey on screen, one per survey point.
 */
interface SurveyAnswersStore {
    fun clearStore()

    fun findAnswerBy(id: Long): QuestionAnswerItem?

    fun getAnswers(): List<QuestionAnswerItem>

    fun saveAnswer(answer: QuestionAnswerItem)
}
