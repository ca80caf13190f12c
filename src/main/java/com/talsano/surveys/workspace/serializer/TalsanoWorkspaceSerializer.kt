/*
 * Converts workspace JSON text to a NetworkWorkspace and an InstalledRequestBody to JSON text
 * using the injected Json instance, whose settings govern how fields are read and written.
 */
package com.talsano.surveys.workspace.serializer

import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.workspace.api.InstalledRequestBody
import kotlinx.serialization.json.Json

internal class TalsanoWorkspaceSerializer(
    private val jsonSerialization: Json,
) : WorkspaceSerializer {

    /**
     * Throws if rawData cannot be decoded as a NetworkWorkspace.
     */
    override fun deserializeWorkspace(rawData: String): NetworkWorkspace =
        jsonSerialization.decodeFromString(NetworkWorkspace.serializer(), rawData)

    override fun serializeInstalledRequestBody(body: InstalledRequestBody): String =
        jsonSerialization.encodeToString(InstalledRequestBody.serializer(), body)
}
