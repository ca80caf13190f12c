/*
 * Implements WorkspaceSerializer with the injected jsonSerialization object: raw workspace text
 * goes through its b method with the NetworkWorkspace serializer, and installed request bodies go
 * through d with their own serializer.
 */
package com.talsano.surveys.infrastructure.serialization

import c7.c_2
import com.talsano.surveys.infrastructure.network.InstalledRequestBody
import com.talsano.surveys.infrastructure.network.NetworkWorkspace

internal class TalsanoWorkspaceSerializer(private val jsonSerialization: c_2) :
    WorkspaceSerializer {

    override fun deserializeWorkspace(rawData: String): NetworkWorkspace =
        jsonSerialization.b(
            NetworkWorkspace.serializer(),
            rawData
        )

    override fun serializeInstalledRequestBody(body: InstalledRequestBody): String =
        jsonSerialization.d(
            InstalledRequestBody.serializer(),
            body
        )
}
