/*
 * Answers whether a given survey id has been marked as seen.
 */
package com.talsano.surveys.core.providers

internal interface SeenSurveysProvider {
    fun wasSurveySeen(surveyId: String): Boolean
}
