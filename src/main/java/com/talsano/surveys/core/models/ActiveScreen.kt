/*
 * A screen name paired with its creation time in milliseconds.
 */
package com.talsano.surveys.core.models

internal data class ActiveScreen(
    val screenName: String,
    val timeOfCreationMs: Long
)
