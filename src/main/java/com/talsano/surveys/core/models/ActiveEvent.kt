/*
 * An invoked event with string properties, invocation time in milliseconds and optional history.
 */
package com.talsano.surveys.core.models

internal data class ActiveEvent(
    val name: String,
    val properties: Map<String, String>,
    val invokeTimeMs: Long,
    val history: ActiveEventHistory?
)
