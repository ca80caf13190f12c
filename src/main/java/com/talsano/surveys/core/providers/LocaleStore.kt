package com.talsano.surveys.core.providers

interface LocaleStore : LocaleProvider {
    /** Forgets the language set through the SDK, so the device language applies again. */
    fun reset()

    fun saveLanguage(language: String)
}
