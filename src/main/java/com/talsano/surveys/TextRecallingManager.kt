/*
 * Replaces each match of a RecallingTag regex in survey text with a recalled value: a visitor
 * trait read through PersistenceManager, or the text of a stored answer from SurveyAnswersStore.
 * Regex group 1 holds the lookup attribute and group 2 the fallback text, which is used when
 * nothing usable is recalled. Recalled values are HTML-escaped before insertion; fallbacks are
 * inserted as matched.
 */
package com.talsano.surveys

import com.talsano.surveys.infrastructure.storage.interfaces.SurveyAnswersStore
import com.talsano.surveys.utils.DateUtils

/**
 * Replaces recalling tags in survey texts with visitor trait values or previous answers.
 */
class TextRecallingManager(
    private val persistenceManager: PersistenceManager,
    private val answersStore: SurveyAnswersStore,
) {

    /**
     * An ISO zoned date-time is cut to its date part; if that extraction returns null, the full
     * string is kept.
     */
    private fun getFormattedTraitValue(traitValue: String): String =
        if (DateUtils.isZonedDateTimeIsoString(traitValue)) {
            DateUtils.getDateOnlyPart(traitValue) ?: traitValue
        } else {
            traitValue
        }

    /**
     * The attribute must parse as a Long answer id; a non-numeric attribute, an unknown id or
     * blank joined text yields the fallback. Example: answer text values ["Red", "Blue"] become
     * "Red, Blue".
     */
    private fun recallAnswerValue(attribute: String, fallback: String): String {
        val recalledAnswer = attribute
            .toLongOrNull()
            ?.let { answerId -> answersStore.findAnswerBy(answerId) }
            ?.answerTextValue
            ?.joinToString(ANSWER_SEPARATOR)
            ?.takeIf { it.isNotBlank() }

        return recalledAnswer?.escapedForHtml() ?: fallback
    }

    private fun recallTraitValue(attribute: String, fallback: String): String {
        val recalledTraitValue = persistenceManager.findUserTrait(attribute)
            ?.value
            ?.takeIf { it.isNotBlank() }
            ?.let(::getFormattedTraitValue)

        return recalledTraitValue?.escapedForHtml() ?: fallback
    }

    private fun replaceTag(result: MatchResult, recallingTag: RecallingTag): String {
        val fallback = result.groups[FALLBACK_GROUP]?.value.orEmpty()
        // Without an attribute group there is nothing to look up, so the fallback is returned
        // unescaped.
        val recallingAttribute = result.groups[ATTRIBUTE_GROUP]?.value ?: return fallback

        return when (recallingTag) {
            RecallingTag.VISITOR -> recallTraitValue(recallingAttribute, fallback)
            RecallingTag.ANSWER -> recallAnswerValue(recallingAttribute, fallback)
        }
    }

    fun replaceTags(input: String?): String? {
        // Null or blank input is returned unchanged.
        if (input.isNullOrBlank()) return input

        var result: String = input

        // Each tag kind is a separate pass over the previous pass's output, so the order of
        // entries decides the order of replacement.
        RecallingTag.entries.forEach { recallingTag ->
            result = recallingTag.regex.replace(result) { matchResult ->
                replaceTag(matchResult, recallingTag)
            }
        }

        return result
    }

    private companion object {
        const val ANSWER_SEPARATOR = ", "
        const val ATTRIBUTE_GROUP = 1
        const val FALLBACK_GROUP = 2
    }
}
