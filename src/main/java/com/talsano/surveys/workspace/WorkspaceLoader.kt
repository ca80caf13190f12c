/*
 * Fetches the workspace from the API, maps it with the current date and targeting filters, and
 * saves it to the store. If the response is marked installing, it then sends an installed request.
 * Loads run on an IO-backed supervisor scope, and only the newest one is kept: a forced call
 * cancels the previous job. A non-forced call is skipped while a load is in flight.
 */
package com.talsano.surveys.workspace

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.WorkspaceApi
import com.talsano.surveys.infrastructure.network.mapToWorkspace
import com.talsano.surveys.targeting.TargetingFiltersFactory
import com.talsano.surveys.workspace.api.InstalledRequestBody

import java.util.Date

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

private const val LOG_TAG = "Workspace"

internal class WorkspaceLoader @JvmOverloads constructor(
    private val workspaceApi: WorkspaceApi,
    private val workspaceStore: WorkspaceStore,
    private val targetingFiltersFactory: TargetingFiltersFactory,
    private val logger: SdkLogger,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    private var isLoading = false
    private var lastLoadJob: Job? = null
    // A failed fetch (no network, server error) is logged instead of reaching the thread's
    // uncaught-exception handler.
    private val coroutineScope = CoroutineScope(ioDispatcher + SupervisorJob() + CoroutineExceptionHandler { _, e ->
        logger.error(LOG_TAG, "Failed to load workspace", e)
    })

    fun loadWorkspace(force: Boolean) {
        synchronized(this) {
            if (isLoading && !force) {
                logger.info(LOG_TAG, "Workspace is already loading, skipping.")
                return
            }

            isLoading = true
            // The job starts lazily so that its completion handler and lastLoadJob are both in
            // place first; a job finishing earlier would find it is not the latest and leave
            // isLoading stuck at true.
            val newLoadJob = coroutineScope.launch(start = CoroutineStart.LAZY) {
                fetchWorkspace()
            }
            newLoadJob.invokeOnCompletion {
                synchronized(this@WorkspaceLoader) {
                    // Identity check: a cancelled older job that completes after a newer one
                    // started must not clear the flag the newer one still owns.
                    if (lastLoadJob === newLoadJob) {
                        isLoading = false
                    }
                }
            }

            // Only the latest load keeps running; the previous one is cancelled
            val oldLoadJob = lastLoadJob
            lastLoadJob = newLoadJob
            // Example: force=true while job A runs launches B, points lastLoadJob at B, then
            // cancels A; A's completion sees B as latest, so isLoading stays true until B ends.
            oldLoadJob?.cancel()
            newLoadJob.start()
        }
    }

    private suspend fun fetchWorkspace() {
        val networkWorkspace = workspaceApi.fetchWorkspace()
        // A load cancelled before this point throws CancellationException here, so its response is
        // not mapped or saved.
        coroutineContext.ensureActive()
        val workspace = networkWorkspace.mapToWorkspace(Date(), targetingFiltersFactory)
        logger.info(LOG_TAG, "Loaded ${networkWorkspace.surveys.size} surveys from api.")
        saveWorkspace(workspace)
        // Save and installed-request failures are each logged and swallowed, so a failed save
        // still lets the installed request go out.
        if (networkWorkspace.installing) {
            logger.info(LOG_TAG, "Need to send installed request to api.")
            sendInstalledRequest()
        }
    }

    private fun saveWorkspace(workspace: Workspace) {
        try {
            logger.debug(LOG_TAG, "Surveys to save: ${workspace.surveys}")
            workspaceStore.saveWorkspace(workspace)
            logger.info(LOG_TAG, "Surveys saved")
        } catch (e: Exception) {
            logger.error(LOG_TAG, "Failed to save workspace", e)
        }
    }

    private fun sendInstalledRequest() {
        try {
            workspaceApi.sendInstalled(InstalledRequestBody())
            logger.info(LOG_TAG, "Installed event has been sent.")
        } catch (e: Exception) {
            logger.error(LOG_TAG, "Failed to send installed event", e)
        }
    }
}
