/*
 * Keeps response attributes in memory keyed by name, truncating each field to 255 characters on
 * save.
 */
package com.talsano.surveys.respondent

import com.talsano.surveys.ResponseAttribute

private const val RESPONSE_ATTRIBUTE_CHAR_LIMIT = 255

internal class TalsanoRespondentStore : ResponseAttributeStore {

    private var responseAttributes: Map<String, ResponseAttribute> = mapOf()

    override fun provideResponseAttributes(): List<ResponseAttribute> {
        // Entries with an empty name or value stay stored but are never returned.
        return responseAttributes.values.filter { it.name.isNotEmpty() && it.value.isNotEmpty() }
    }

    override fun saveResponseAttributes(attributes: List<ResponseAttribute>) {
        val oldAttributes: Map<String, ResponseAttribute> = this.responseAttributes
        val newAttributes: Map<String, ResponseAttribute> = attributes.map {
            it.copy(
                name = it.name.take(RESPONSE_ATTRIBUTE_CHAR_LIMIT),
                value = it.value.take(RESPONSE_ATTRIBUTE_CHAR_LIMIT),
                provider = it.provider?.take(RESPONSE_ATTRIBUTE_CHAR_LIMIT)
            )
        }.associateBy { it.name }
        // Names missing from the new list survive; a name in both takes the new entry, and repeats
        // within one list keep the last.
        this.responseAttributes = oldAttributes + newAttributes
    }

    override fun clear() {
        responseAttributes = mapOf()
    }
}
