/*
 * Serializable, immutable pair of customer strings; property names become the serialized keys.
 */
package app.logmodels

import kotlinx.serialization.Serializable

@Serializable
data class CustomerLogModel
(
    val customerID: String,
    val customerEmail: String,
)
