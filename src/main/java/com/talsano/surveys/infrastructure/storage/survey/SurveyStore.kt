/*
 * Keeps a survey's answers in memory as a read-only list that is replaced on every change, holding
 * at most one item per survey point.
 */
package com.talsano.surveys.infrastructure.storage.survey

import com.talsano.surveys.infrastructure.storage.interfaces.QuestionAnswerItem
import com.talsano.surveys.infrastructure.storage.interfaces.SurveyAnswersStore

class SurveyStore : SurveyAnswersStore {

    private var answers: List<QuestionAnswerItem> = listOf()

    override fun clearStore() {
        answers = listOf()
    }

    override fun findAnswerBy(id: Long): QuestionAnswerItem? = answers.firstOrNull { it.surveyPointId == id }

    override fun getAnswers(): List<QuestionAnswerItem> = answers

    override fun saveAnswer(answer: QuestionAnswerItem) {
        // The old item for this point is dropped and the new one is appended, so a re-saved point
        // moves to the end of getAnswers.
        answers = answers.filterNot { it.surveyPointId == answer.surveyPointId } + answer
    }
}
