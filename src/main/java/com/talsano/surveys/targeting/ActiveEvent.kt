/*
 * Holds one invoked event with its name, string properties, invoke time in milliseconds and
 * optional history.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.models.ActiveEventHistory

data class ActiveEvent(
    val name: String,
    val properties: Map<String, String>,
    val invokeTimeMs: Long,
    val history: ActiveEventHistory?
)
