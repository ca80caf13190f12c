/*
 * Serializable customer record whose var fields make equality and hashCode change after mutation.
 */
package app.logmodels

import kotlinx.serialization.Serializable

@Serializable
data class CustomerModel(
        var id: String,
        var email: String
)
