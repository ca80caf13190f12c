/*
 * A read-only view of the current workspace: a snapshot property plus an observable of changes.
 */
package com.talsano.surveys.workspace

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.helpers.Observable

internal interface WorkspaceProvider {
    fun observeWorkspace(): Observable<Workspace?>

    val workspace: Workspace?
}
