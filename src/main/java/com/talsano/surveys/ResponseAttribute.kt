/*
 * Serializable name/value pair with an optional provider; the value is always stored as text, and
 * the secondary constructors convert numbers, booleans and dates into that text.
 */
package com.talsano.surveys

import com.talsano.surveys.utils.toIsoString
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class ResponseAttribute(val name: String, val value: String, val provider: String? = null) {
    /**
     * Numbers use toString, so 3 is stored as "3" and 2.5 as "2.5".
     */
    constructor(name: String, value: Number, provider: String? = null) : this(name = name, value = value.toString(), provider = provider)
    constructor(name: String, value: Boolean, provider: String? = null): this(name = name, value = value.toString(), provider = provider)
    constructor(name: String, value: Date, provider: String? = null): this(name = name, value = value.toIsoString(), provider = provider)
}
