/*
 * Holds global feature switches that are readable anywhere but changeable only through testWith,
 * which overrides the given flags during an action and then restores them.
 */
package com.talsano.surveys.utils

import kotlin.Unit

object FeatureFlags {
    var isBackendTargetingEnabled = true
        private set

    var isMultipleQuestionsPerPageEnabled = false
        private set

    fun testWith(isBackendTargetingEnabled: Boolean? = null, isMultipleQuestionsPerPageEnabled: Boolean? = null, action: () -> Unit) {
        val originalIsBackendTargetingEnabled = this.isBackendTargetingEnabled
        val originalIsMultipleQuestionsPerPageEnabled = this.isMultipleQuestionsPerPageEnabled
        try {
            // A null argument leaves that flag at its current value.
            isBackendTargetingEnabled?.let { this.isBackendTargetingEnabled = isBackendTargetingEnabled }
            isMultipleQuestionsPerPageEnabled?.let { this.isMultipleQuestionsPerPageEnabled = isMultipleQuestionsPerPageEnabled }

            action()
        } finally {
            this.isBackendTargetingEnabled = originalIsBackendTargetingEnabled
            this.isMultipleQuestionsPerPageEnabled = originalIsMultipleQuestionsPerPageEnabled
        }
    }
}
