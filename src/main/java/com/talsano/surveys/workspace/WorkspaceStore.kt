/*
 * Adds writing to the provider: saving a workspace or clearing it.
 */
package com.talsano.surveys.workspace

import com.talsano.surveys.entities.survey.Workspace

internal interface WorkspaceStore : WorkspaceProvider {
    fun saveWorkspace(workspace: Workspace)
    fun clear()
}
