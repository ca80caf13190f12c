/*
 * Turns HTML into styled text: it parses the HTML in legacy mode, removes link spans whose scheme
 * LinkSchemeValidator rejects, and, when a FontConfig is given, swaps bold and italic style spans
 * for custom typeface spans. Empty results, and calls without fonts, return the link-filtered text
 * unchanged.
 */
package com.talsano.surveys.utils

import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.URLSpan

internal object HtmlTextUtil {

    fun getStyledText(htmlText: String, fontConfig: FontConfig?): Spanned {
        val text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY).withoutDisallowedLinks()

        if (text.isEmpty()) {
            return text
        }

        return if (fontConfig == null) {
            text
        } else {
            text.withCustomFonts(fontConfig)
        }
    }

    // Replaces bold/italic style spans with custom typeface spans over each distinct segment
    private fun Spanned.withCustomFonts(fontConfig: FontConfig): Spanned {
        val spanned = SpannableString(this)

        val spans = spanned.getSpans(0, spanned.length, StyleSpan::class.java)

        // Holds the span edges plus both text ends, with duplicates collapsed; for example, bold
        // over 0–10 and italic over 5–15 in 20 characters give 0, 5, 10, 15, 20.
        val boundaries = mutableSetOf(0, spanned.length)

        spans.forEach { span ->
            boundaries.add(spanned.getSpanStart(span))
            boundaries.add(spanned.getSpanEnd(span))
        }

        val sortedBoundaries = boundaries.sorted()

        spans.forEach { spanned.removeSpan(it) }

        for (i in 0 until sortedBoundaries.size - 1) {
            val start = sortedBoundaries[i]
            val end = sortedBoundaries[i + 1]

            var isBold = false
            var isItalic = false

            // Checks the receiver, which still holds the spans removed from the copy, for spans
            // covering the whole segment; in the example above, 5–10 is bold-italic and 15–20 is
            // plain.
            spans.forEach { span ->
                if (this.getSpanStart(span) <= start && this.getSpanEnd(span) >= end) {
                    when (span.style) {
                        Typeface.BOLD -> isBold = true
                        Typeface.ITALIC -> isItalic = true
                    }
                }
            }

            // Only the BOLD and ITALIC styles select a font; unstyled segments get no span.
            val selectedTypeface = when {
                isBold && isItalic -> fontConfig.boldItalic
                isBold -> fontConfig.bold
                isItalic -> fontConfig.italic
                else -> continue
            }

            spanned.setSpan(CustomTypefaceSpan(selectedTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spanned
    }

    private fun Spanned.withoutDisallowedLinks(): Spanned {
        val spanned = SpannableString(this)
        val urlSpans = spanned.getSpans(0, spanned.length, URLSpan::class.java)

        // Only the link span is removed; its text stays as plain text.
        urlSpans.forEach { span ->
            if (!LinkSchemeValidator.isAllowed(span.url)) {
                spanned.removeSpan(span)
            }
        }
        return spanned
    }

    /**
     * Typefaces used for bold, italic and combined segments.
     */
    data class FontConfig(val bold: Typeface, val italic: Typeface, val boldItalic: Typeface)
}
