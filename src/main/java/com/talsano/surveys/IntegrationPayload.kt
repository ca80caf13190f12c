package com.talsano.surveys

/**
 * A value sent with an answer to an integration: a string, a number or a boolean.
 */
class IntegrationPayload private constructor(val value: Any) {
    constructor(value: String) : this(value as Any)
    constructor(value: Number) : this(value as Any)
    constructor(value: Boolean) : this(value as Any)

    override fun equals(other: Any?): Boolean = other is IntegrationPayload && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "IntegrationPayload($value)"
}
