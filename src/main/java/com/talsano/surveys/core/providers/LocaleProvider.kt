package com.talsano.surveys.core.providers

import java.util.Locale

interface LocaleProvider {
    /** The language the SDK shows surveys in: one set through the SDK, else the device's (BCP 47). */
    fun getAppLanguage(): String

    fun getDeviceLanguage(): String
}

/**
 * The app language as a Locale (for the audience locale filter).
 */
fun LocaleProvider.getCurrentLocale(): Locale = Locale.forLanguageTag(getAppLanguage())
