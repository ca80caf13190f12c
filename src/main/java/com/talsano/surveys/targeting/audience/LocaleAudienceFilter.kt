/*
 * Passes when any configured value equals the current locale's language code or its English
 * display name, and inverts that outcome for exclusion filters.
 */
package com.talsano.surveys.targeting.audience

import com.talsano.surveys.core.providers.LocaleProvider
import com.talsano.surveys.core.providers.getCurrentLocale
import com.talsano.surveys.core.targeting.audience.AudienceFilter
import java.util.Locale

internal class LocaleAudienceFilter(
    private val values: List<String>,
    private val exclude: Boolean,
    private val localeProvider: LocaleProvider,
) : AudienceFilter {
    override fun isSatisfied(): Boolean {
        var result = false
        val currentLocale = localeProvider.getCurrentLocale()

        // An empty values list leaves result false; "en" and "English" both match an English
        // locale.
        for (value in values) {
            result = result || (value == currentLocale.language) ||
                (value == (currentLocale.getDisplayLanguage(Locale.ENGLISH)))
            if (result) break
        }

        return if (exclude) !result else result
    }
}
