/*
 * Contract for decoding workspace data into a NetworkWorkspace and encoding an
 * InstalledRequestBody into the string sent as the request body.
 */
package com.talsano.surveys.workspace.serializer

import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.workspace.api.InstalledRequestBody

internal interface WorkspaceSerializer {
    fun deserializeWorkspace(rawData: String): NetworkWorkspace
    fun serializeInstalledRequestBody(body: InstalledRequestBody): String
}
