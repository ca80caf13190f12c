/*
 * Contract for building the installed and workspace URLRequests; either method may throw
 * URISyntaxException while building its request.
 */
package com.talsano.surveys.workspace.api

import com.talsano.surveys.infrastructure.network.URLRequest
import java.net.URISyntaxException

internal interface WorkspaceRequestFactory {
    @Throws(URISyntaxException::class)
    fun createInstalledRequest(body: InstalledRequestBody): URLRequest

    @Throws(URISyntaxException::class)
    fun createWorkspaceRequest(): URLRequest
}
