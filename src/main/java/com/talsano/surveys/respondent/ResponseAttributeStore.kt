/*
 * Adds saving attribute lists and clearing everything to the attribute provider, making it a
 * writable store.
 */
package com.talsano.surveys.respondent

import com.talsano.surveys.ResponseAttribute

internal interface ResponseAttributeStore : ResponseAttributeProvider {
    fun saveResponseAttributes(attributes: List<ResponseAttribute>)

    /**
     * Remove all response attributes.
     */
    fun clear()
}
