/*
 * Resolves which survey translation to use for a requested language tag, and produces
 * human-readable language names. Matching first cuts the tag to two parts. It then tries, in
 * order, a case-insensitive exact match, Chinese script and region aliases, Norwegian aliases and
 * finally the bare language, and the first non-null result wins. Display names pass through
 * asLanguageOption so the backend Chinese codes are named by script before Locale formats them.
 */
package com.talsano.surveys.utils

import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import java.util.Locale

object LocaleUtils {
    const val LANGUAGE_SEPARATOR = "-"
    const val NORWEGIAN_BACKEND_CODE = "no"
    /**
     * Entries here and in the Chinese lists are lowercase because a lowercased tag is matched
     * against them by plain list membership.
     */
    val norwegianVariants = listOf("no", "nb", "nn")
    const val CHINESE_BASE_CODE = "zh"
    const val CHINESE_TRADITIONAL_BACKEND_CODE = "zh-tw"
    const val CHINESE_SIMPLIFIED_BACKEND_CODE = "zh"
    val traditionalChineseVariants = listOf(CHINESE_TRADITIONAL_BACKEND_CODE, "zh-hant", "zh-hk", "zh-mo")
    val simplifiedChineseVariants = listOf(CHINESE_SIMPLIFIED_BACKEND_CODE, "zh-hans", "zh-cn", "zh-sg")

    const val CHINESE_TRADITIONAL_BY_SCRIPT = "zh-hant"
    const val CHINESE_SIMPLIFIED_BY_SCRIPT = "zh-hans"

    private val traditionalChineseBackendLocale: Locale = Locale.forLanguageTag(CHINESE_TRADITIONAL_BACKEND_CODE)
    private val simplifiedChineseBackendLocale: Locale = Locale.forLanguageTag(CHINESE_SIMPLIFIED_BACKEND_CODE)

    // Maps the backend Chinese codes to script-based tags so they get a proper display name.
    private fun Locale.asLanguageOption(): Locale =
        when (this) {
            // Locale equality ignores the case of the tag, so zh-TW matches here, while zh-CN or
            // zh-Hant-TW pass through unchanged.
            traditionalChineseBackendLocale -> Locale.forLanguageTag(CHINESE_TRADITIONAL_BY_SCRIPT)
            simplifiedChineseBackendLocale -> Locale.forLanguageTag(CHINESE_SIMPLIFIED_BY_SCRIPT)
            else -> this
        }

    fun findMatchingTranslation(
        surveyId: String,
        locale: String,
        translations: List<SurveyTranslation>,
    ): SurveyTranslation? {
        // Example: zh-Hant-TW narrows to zh-Hant; with no exact entry, the Chinese step tries
        // zh-tw and then zh-hant. nb-NO reaches the Norwegian step and finds no, and en-GB falls
        // back to en.
        val normalizedTwoPartLocale = getTwoPartLocale(locale)

        return findIgnoringCase(surveyId, normalizedTwoPartLocale, translations)
            ?: findChineseVariantTranslation(surveyId, normalizedTwoPartLocale, translations)
            ?: findNorwegianVariantTranslation(surveyId, normalizedTwoPartLocale, translations)
            ?: findBaseLanguageTranslation(surveyId, normalizedTwoPartLocale, translations)
    }

    private fun findChineseVariantTranslation(
        surveyId: String,
        locale: String,
        translations: List<SurveyTranslation>,
    ): SurveyTranslation? {
        val lowercaseLocale = locale.lowercase(Locale.US)
        // A zh tag in neither list returns null here, passes the Norwegian step and ends at the
        // base lookup of zh.
        if (!lowercaseLocale.startsWith(CHINESE_BASE_CODE)) return null
        if (lowercaseLocale in traditionalChineseVariants) {
            return findIgnoringCase(surveyId, CHINESE_TRADITIONAL_BACKEND_CODE, translations)
                ?: findIgnoringCase(surveyId, CHINESE_TRADITIONAL_BY_SCRIPT, translations)
        }
        if (lowercaseLocale in simplifiedChineseVariants) {
            return findIgnoringCase(surveyId, CHINESE_SIMPLIFIED_BACKEND_CODE, translations)
                ?: findIgnoringCase(surveyId, CHINESE_SIMPLIFIED_BY_SCRIPT, translations)
        }
        return null
    }

    private fun findNorwegianVariantTranslation(
        surveyId: String,
        locale: String,
        translations: List<SurveyTranslation>,
    ): SurveyTranslation? {
        // Only the part before the first '-' counts, so no, nb and nn with any region all share
        // the single no translation.
        val languagePrefix = locale.substringBefore(LANGUAGE_SEPARATOR).lowercase(Locale.US)
        if (languagePrefix !in norwegianVariants) return null
        return findIgnoringCase(surveyId, NORWEGIAN_BACKEND_CODE, translations)
    }

    private fun findBaseLanguageTranslation(
        surveyId: String,
        locale: String,
        translations: List<SurveyTranslation>,
    ): SurveyTranslation? {
        val languageOnly = locale.substringBefore(LANGUAGE_SEPARATOR)
        return findIgnoringCase(surveyId, languageOnly, translations)
    }

    /**
     * When several entries share an id and a code, the earliest one in the list wins.
     */
    private fun findIgnoringCase(
        surveyId: String,
        locale: String,
        translations: List<SurveyTranslation>,
    ): SurveyTranslation? =
        translations.firstOrNull { it.id == surveyId && it.languageCode.equals(locale, ignoreCase = true) }

    /**
     * Keeps at most the first two '-' parts, so sr-Latn-RS becomes sr-Latn and a tag without '-'
     * stays unchanged.
     */
    fun getTwoPartLocale(locale: String): String =
        locale.split(LANGUAGE_SEPARATOR).take(2).joinToString(LANGUAGE_SEPARATOR)

    fun getDisplayName(languageTag: String): String {
        // Named in its own language, so de gives Deutsch.
        val locale = Locale.forLanguageTag(languageTag).asLanguageOption()
        return getLocalizedName(locale, locale)
    }

    fun getTalkbackName(languageTag: String): String {
        // Named in the default locale instead, so fr reads French on a device set to English.
        val locale = Locale.forLanguageTag(languageTag).asLanguageOption()
        return getLocalizedName(locale, Locale.getDefault())
    }

    /**
     * Only the first character is titlecased, using the display locale's rules; an empty name
     * stays empty.
     */
    private fun getLocalizedName(locale: Locale, displayLocale: Locale): String =
        locale.getDisplayName(displayLocale).replaceFirstChar {
            it.titlecase(displayLocale)
        }
}
