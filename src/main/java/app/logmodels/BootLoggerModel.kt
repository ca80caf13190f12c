/*
 * Immutable holder of three strings, with value equality and copy.
 */
package app.logmodels

data class BootLoggerModel(
    val type: String,
    val logUrl: String,
    val severity: String
)
