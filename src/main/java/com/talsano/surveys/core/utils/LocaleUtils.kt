/*
 * Holds locale code lists and constants for Chinese and Norwegian variants, and trims locale tags
 * down to their first two hyphen-separated parts.
 */
package com.talsano.surveys.core.utils

object LocaleUtils {
    val traditionalChineseVariants: List<String> = listOf("zh-tw", "zh-hant", "zh-hk", "zh-mo")
    val simplifiedChineseVariants: List<String> = listOf("zh", "zh-hans", "zh-cn", "zh-sg")
    val norwegianVariants: List<String> = listOf("no", "nb", "nn")
    const val CHINESE_SIMPLIFIED = "zh"
    const val CHINESE_SIMPLIFIED_BY_SCRIPT = "zh-hans"
    const val CHINESE_TRADITIONAL = "zh-tw"
    const val CHINESE_TRADITIONAL_BY_SCRIPT = "zh-hant"
    const val CHINESE_BASE_CODE = "zh"
    const val LANGUAGE_SEPARATOR = "-"
    const val NORWEGIAN_BACKEND_CODE = "no"

    fun getTwoPartLocale(locale: String): String {
        // For example, zh-hant-tw splits into three parts and yields zh-hant, while a tag with no
        // hyphen comes back unchanged.
        val parts = locale.split(LANGUAGE_SEPARATOR)
        return parts.take(2).joinToString(LANGUAGE_SEPARATOR)
    }
}
