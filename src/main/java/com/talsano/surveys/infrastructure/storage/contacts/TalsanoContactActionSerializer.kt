/*
 * Turns whole lists of contact actions into a JSON string and back. Both directions build the same
 * list serializer from ContactAction.serializer(), so anything written can be read back. The
 * injected Json instance sets the format, and decoding malformed input throws.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import com.talsano.surveys.entities.models.ContactAction

/**
 * Converts lists of [ContactAction] to and from JSON strings.
 */
internal class TalsanoContactActionSerializer(
    private val jsonSerialization: Json
) : ContactActionSerializer {

    override fun serializeContactActions(actions: List<ContactAction>): String =
        jsonSerialization.encodeToString(ListSerializer(ContactAction.serializer()), actions)

    override fun deserializeContactActions(serializedActions: String): List<ContactAction> =
        jsonSerialization.decodeFromString(ListSerializer(ContactAction.serializer()), serializedActions)
}
