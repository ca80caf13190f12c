/*
 * Declares a source that returns the current list of response attributes.
 */
package com.talsano.surveys.respondent

import com.talsano.surveys.ResponseAttribute

internal interface ResponseAttributeProvider {
    fun provideResponseAttributes(): List<ResponseAttribute>
}
