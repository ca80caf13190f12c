/*
 * Loads last and first presentation times as mutable maps from string keys to Long.
 */
package com.talsano.surveys.core.providers

internal interface PresentationTimesProvider {
    fun loadLastPresentationTimes(): MutableMap<String, Long>
    fun loadFirstPresentationTimes(): MutableMap<String, Long>
}
