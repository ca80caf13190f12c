/*
 * An answer holds a type string with an optional single id, an id set or a text value.
 */
package com.talsano.surveys

data class TalsanoAnswer(
    val type: String,
    val id: Long?,
    val ids: Set<Long>?,
    val value: String?,
)
