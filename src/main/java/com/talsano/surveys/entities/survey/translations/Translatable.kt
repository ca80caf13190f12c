package com.talsano.surveys.entities.survey.translations

/**
 * A value that has a translated copy: [translatedWith] returns a copy with the translated texts,
 * and keeps the current text wherever the translation has none.
 */
interface Translatable<in T, out R> {
    fun translatedWith(translation: T?): R
}
