package com.talsano.surveys.helpers

/**
 * The locale provider under the name the helpers package uses.
 */
typealias LocaleProvider = com.talsano.surveys.core.providers.LocaleProvider
