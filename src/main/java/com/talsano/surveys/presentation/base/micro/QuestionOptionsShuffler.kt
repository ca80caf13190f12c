package com.talsano.surveys.presentation.base.micro

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import java.util.Collections

internal object QuestionOptionsShuffler {

    /**
     * Returns [answers] in the saved [order], or `null` when the saved order is missing,
     * has a different size, or does not contain the same ids.
     */
    private fun restoreSavedOrder(
        answers: List<QuestionPointAnswer>,
        order: List<Long>?,
    ): List<QuestionPointAnswer>? {
        // Checking the size first rejects a saved order of a different length before any lookup.
        if (order == null || order.size != answers.size) return null
        val byId = answers.associateBy { it.id }
        // Ids absent from the current answers are dropped here, so a shorter result means the
        // saved order no longer matches.
        val restored = order.mapNotNull { byId[it] }
        return if (restored.size == answers.size) restored else null
    }

    /**
     * Shuffles only the randomizable answers while keeping every non-randomizable answer
     * pinned to its original index.
     */
    private fun shuffleRespectingPinned(
        answers: List<QuestionPointAnswer>,
        shuffle: (MutableList<*>) -> Unit,
    ): List<QuestionPointAnswer> {
        val pinnedById = LinkedHashMap<Int, QuestionPointAnswer>()
        val randomizable = ArrayList<QuestionPointAnswer>()
        answers.forEachIndexed { index, answer ->
            if (answer.randomizable ?: true) {
                randomizable.add(answer)
            } else {
                pinnedById[index] = answer
            }
        }

        // pass randomizible answers to shuffle lambda to mutate it - pinned answers are untouched
        shuffle(randomizable)

        val result = ArrayList<QuestionPointAnswer>(answers.size)
        val iterator = randomizable.iterator()
        for (index in answers.indices) {
            // This never runs out: the randomizable list has exactly as many items as there are
            // unpinned indices. With A pinned, B, C, and D pinned, indices 0 and 3 stay A and D,
            // and B and C fill 1 and 2 in shuffled order.
            result.add(pinnedById[index] ?: iterator.next())
        }
        return result
    }

    fun shuffleListIfNecessary(
        point: SurveyQuestionSurveyPoint,
        savedOrder: List<Long>? = null,
        shuffle: (MutableList<*>) -> Unit = Collections::shuffle,
    ): List<QuestionPointAnswer> {
        val pointSettings: SurveyQuestionPointSettings? = point.settings

        if (point.answers.isEmpty()) {
            return point.answers
        }

        val randomizeAnswers = when (pointSettings) {
            is SurveyPointSingleSettings -> pointSettings.randomizeAnswers
            is SurveyPointMultipleSettings -> pointSettings.randomizeAnswers
            is SurveyPointMatrixSettings -> pointSettings.randomizeAnswers
            else -> false
        }

        // A null setting is treated as off, as is any settings type without the flag.
        if (randomizeAnswers != true) {
            return point.answers
        }

        // A matching saved order is shown again instead of reshuffling.
        val previousListResult = restoreSavedOrder(point.answers, savedOrder)
        if (previousListResult != null) {
            return previousListResult
        }

        // If some elements are not randomizable we should not shuffle them and keep their initial index
        return shuffleRespectingPinned(point.answers, shuffle)
    }
}
