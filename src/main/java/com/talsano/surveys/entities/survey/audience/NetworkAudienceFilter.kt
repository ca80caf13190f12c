/*
 * Serializable sealed base; subtypes supply an exclude flag and untyped values.
 */
package com.talsano.surveys.entities.survey.audience

import kotlinx.serialization.Serializable

@Serializable
sealed class NetworkAudienceFilter {
    abstract val exclude: Boolean
    abstract val values: List<*>
}
