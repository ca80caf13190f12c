/*
 * Declares reading a workspace from raw text and writing an installed request body to a string.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.infrastructure.network.InstalledRequestBody
import com.talsano.surveys.infrastructure.network.NetworkWorkspace

internal interface WorkspaceSerializer {
    fun deserializeWorkspace(rawData: String): NetworkWorkspace
    fun serializeInstalledRequestBody(body: InstalledRequestBody): String
}
