/*
 * Serializable event record; severity and timeStamp serialize as numbers, the rest as strings.
 */
package app.logmodels

import kotlinx.serialization.Serializable

@Serializable
data class EventLogModel (
    val severity: Int,
    val sourceName: String,
    val  message: String,
    val date: String,
    val timeStamp: Int
)
