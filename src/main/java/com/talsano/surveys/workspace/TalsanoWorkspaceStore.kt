/*
 * Holds the current workspace in memory and publishes each change through an observable. Saving
 * and clearing share one update path that sets the field before notifying, so observers that read
 * workspace see the new value.
 */
package com.talsano.surveys.workspace

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.helpers.BehaviourObservable
import com.talsano.surveys.helpers.Observable

internal class TalsanoWorkspaceStore : WorkspaceStore {
    override var workspace: Workspace? = null
        private set

    private val workspaceObservable = BehaviourObservable<Workspace?>()

    override fun observeWorkspace(): Observable<Workspace?> {
        return workspaceObservable
    }

    override fun saveWorkspace(workspace: Workspace) {
        updateWorkspace(workspace)
    }

    override fun clear() {
        updateWorkspace(null)
    }

    private fun updateWorkspace(workspace: Workspace?) {
        this.workspace = workspace
        workspaceObservable.notifyObservers(workspace)
    }
}
