/*
 * Extends the attribute provider contract with a method that writes a list of attributes.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.ResponseAttribute

internal interface ResponseAttributeStore : ResponseAttributeProvider {

    fun saveResponseAttributes(attributes: List<ResponseAttribute>)
}
