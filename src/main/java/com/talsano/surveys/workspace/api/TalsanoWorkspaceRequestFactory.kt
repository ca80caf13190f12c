/*
 * Builds URLRequest objects for the installed and workspace endpoints. URLs come from the
 * UrlProvider, and the installed request's body is turned into a string by the
 * WorkspaceSerializer. Both methods may throw URISyntaxException while the URL is resolved.
 */
package com.talsano.surveys.workspace.api

import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.URLRequest
import com.talsano.surveys.workspace.serializer.WorkspaceSerializer
import java.net.URISyntaxException

internal class TalsanoWorkspaceRequestFactory(
    private val urlProvider: UrlProvider,
    private val serializer: WorkspaceSerializer,
) : WorkspaceRequestFactory {

    @Throws(URISyntaxException::class)
    override fun createInstalledRequest(body: InstalledRequestBody): URLRequest {
        val url = urlProvider.resolveInstalledUrl()
        val serializedBody = serializer.serializeInstalledRequestBody(body)
        return URLRequest(
            url = url,
            method = "POST",
            serializedBody = serializedBody
        )
    }

    @Throws(URISyntaxException::class)
    override fun createWorkspaceRequest(): URLRequest {
        val url = urlProvider.resolveWorkspaceUrl()
        // A GET request carries no body, so serializedBody stays null.
        return URLRequest(url = url, method = "GET", serializedBody = null)
    }
}
