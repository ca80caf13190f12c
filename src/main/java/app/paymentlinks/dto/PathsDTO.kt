/*
 * A serializable set of ten URL and path strings. Every property has a default, logUrl a non-empty
 * one and the rest an empty string, so any of them may be absent.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
data class PathsDTO(
    val baseUrl: String = "",
    val cancelPath: String = "",
    val pricePointsPath: String = "",
    val orderAwardAckPath: String = "",
    val orderNonAwardAckPath: String = "",
    val getOrderPath: String = "",
    val manageSubscriptionsPath: String = "",
    val wrapperUrl: String = "",
    val logUrl: String = "https://logs.example/dev/src/app.ts",
    val eventsUrl: String = ""
)
