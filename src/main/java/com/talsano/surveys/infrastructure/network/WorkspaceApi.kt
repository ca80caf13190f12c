/*
 * Loads the workspace JSON and reports an installation. WorkspaceRequestFactory builds each
 * URLRequest, and WorkspaceSerializer decodes the workspace. Both calls block and pass on any
 * IOException or HttpException from TalsanoHttpClient.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.workspace.api.InstalledRequestBody
import com.talsano.surveys.workspace.api.WorkspaceRequestFactory
import com.talsano.surveys.workspace.serializer.WorkspaceSerializer
import java.io.IOException

/**
 * Fetches the workspace (surveys and settings) and reports a first install. Blocking.
 */
internal interface WorkspaceApi {
    @Throws(IOException::class)
    fun fetchWorkspace(): NetworkWorkspace

    @Throws(IOException::class)
    fun sendInstalled(body: InstalledRequestBody)
}

internal class TalsanoWorkspaceApi(
    private val httpClient: TalsanoHttpClient,
    private val requestFactory: WorkspaceRequestFactory,
    private val serializer: WorkspaceSerializer,
) : WorkspaceApi {

    override fun fetchWorkspace(): NetworkWorkspace {
        // A 2xx response with an empty body is raised as IOException, since there is nothing to
        // deserialize.
        val response = httpClient.loadUrlResponse(requestFactory.createWorkspaceRequest())
            ?: throw IOException("Failed to load workspace: empty API response")
        return serializer.deserializeWorkspace(response)
    }

    override fun sendInstalled(body: InstalledRequestBody) {
        // Any response body is ignored; only a thrown exception signals failure.
        httpClient.loadUrlResponse(requestFactory.createInstalledRequest(body))
    }
}
