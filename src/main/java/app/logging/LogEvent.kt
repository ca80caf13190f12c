package app.logging

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * A remote log line: template (one %s a parameter) or message, level 1 fatal to 4 info, and named
 * parameters sent as the log's data.
 */
open class LogEvent(
    val template: String?,
    open val message: String?,
    val level: Int,
    vararg val parameters: Pair<String, Any?>?,
) {
    /** The parameters as JSON values (a value that is no JsonElement is sent as its text). */
    val data: Array<Pair<String, JsonElement>>
        get() = parameters.filterNotNull().map { (key, value) ->
            key to (value as? JsonElement ?: JsonPrimitive(value?.toString()))
        }.toTypedArray()

    override fun toString(): String = "${this::class.simpleName}(${message ?: template})"
}
