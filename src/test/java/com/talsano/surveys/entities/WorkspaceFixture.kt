/*
 * Reads the workspace JSON resource once, on first use, and decodes it, or an edited copy passed
 * in, with the SDK's workspace serializer and shared Json setup.
 */
package com.talsano.surveys.entities

import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.workspace.serializer.TalsanoWorkspaceSerializer

/** The workspace JSON with every point type (src/test/resources/surveys/workspace.json). */
internal object WorkspaceFixture {
    val json: String by lazy {
        // Fails at once if the resource is missing from the test classpath.
        checkNotNull(javaClass.getResourceAsStream("/surveys/workspace.json")).bufferedReader().use { it.readText() }
    }

    fun decode(text: String = json): NetworkWorkspace =
        TalsanoWorkspaceSerializer(JsonSerializationProvider.json).deserializeWorkspace(text)
}
