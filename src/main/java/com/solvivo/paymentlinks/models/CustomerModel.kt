/*
 * Serializable customer with mutable id and email fields.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomerModel(
    var id: String,
    var email: String
)
