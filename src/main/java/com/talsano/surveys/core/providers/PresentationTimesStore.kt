/*
 * Adds writers for both presentation time maps alongside the mutable-map loaders it inherits.
 */
package com.talsano.surveys.core.providers

internal interface PresentationTimesStore : PresentationTimesProvider {
    fun saveLastPresentationTimes(presentationTimes: Map<String, Long>)
    fun saveFirstPresentationTimes(presentationTimes: Map<String, Long>)
}
