/*
 * Contract for reading a list of response attributes from some source.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.ResponseAttribute

internal interface ResponseAttributeProvider {

    fun provideResponseAttributes(): List<ResponseAttribute>
}
