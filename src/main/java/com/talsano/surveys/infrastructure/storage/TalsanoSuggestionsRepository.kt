/*
 * Tracks which event names and property keys are already known, either from the workspace or from
 * this session, and sends only the new parts to the suggestions API. updateSuggestionsFrom must
 * supply the workspace list and enable flag before addEventSuggestionFor sends anything. Sends run
 * asynchronously in a private scope. An HTTP failure stops further sends until clear resets all
 * state and cancels pending sends.
 */
package com.talsano.surveys.infrastructure.storage

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.models.withMergedPropertiesFrom
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.SuggestionsApi
import com.talsano.surveys.infrastructure.network.toRequestBody
import com.talsano.surveys.infrastructure.storage.interfaces.SuggestionsRepository
import com.talsano.surveys.targeting.ActiveEvent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class TalsanoSuggestionsRepository(
    private val suggestionsApi: SuggestionsApi,
    private val logger: SdkLogger,
    private val ioDispatcher: CoroutineDispatcher
) : SuggestionsRepository {

    private var workspaceSuggestions = emptyList<EventSuggestion>()

    private var localSuggestions = emptyList<EventSuggestion>()

    private var suggestionsEnabled = false
    private var sendingBlockedInSession = false
    /**
     * A plain Job parent lets clear cancel in-flight sends with cancelChildren while the scope
     * stays usable for later launches.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher + Job())

    override fun clear() {
        workspaceSuggestions = emptyList()
        localSuggestions = emptyList()
        suggestionsEnabled = false
        sendingBlockedInSession = false
        coroutineScope.coroutineContext.cancelChildren()
    }

    override fun addEventSuggestionFor(activeEvent: ActiveEvent) {
        val newEventSuggestion = getNewSuggestionFor(activeEvent) ?: return
        if (suggestionsEnabled && !sendingBlockedInSession) {
            sendSuggestion(newEventSuggestion)
            // The suggestion is cached right after the send is launched, whatever its outcome, so
            // the same name and properties are not offered again this session.
            cacheSuggestion(newEventSuggestion)
        }
    }

    override fun updateSuggestionsFrom(workspace: Workspace) {
        workspaceSuggestions = workspace.eventSuggestions
        suggestionsEnabled = workspace.eventSuggestionsEnabled
    }

    private fun getNewSuggestionFor(activeEvent: ActiveEvent): EventSuggestion? {
        // Example: an event with properties a and b, whose name the workspace already lists with
        // a, yields a suggestion with only b. If both were already known, the result is null.
        return if (!activeEvent.name.isAlreadySent()) {
            EventSuggestion.fromActiveEvent(activeEvent)
        } else {
            val newProperties = activeEvent.getNewProperties()
            if (newProperties.isEmpty()) {
                null
            } else {
                EventSuggestion(
                    name = activeEvent.name,
                    properties = newProperties
                )
            }
        }
    }

    private fun String.isAlreadySent(): Boolean {
        workspaceSuggestions.find { it.name == this }?.let {
            return true
        }
        localSuggestions.find { it.name == this }?.let {
            return true
        }
        return false
    }

    private fun ActiveEvent.getNewProperties(): List<String> {
        val eventName = this.name
        val wsSuggestionProperties = workspaceSuggestions.find { it.name == eventName }
            ?.properties
            .orEmpty()
        val localSuggestionProperties = localSuggestions.find { it.name == eventName }
            ?.properties
            .orEmpty()
        // Only property keys are compared, and values are ignored.
        return this.properties.keys
            .minus(wsSuggestionProperties.toSet())
            .minus(localSuggestionProperties.toSet())
            .toList()
    }

    private fun sendSuggestion(suggestion: EventSuggestion) {
        coroutineScope.launch(ioDispatcher) {
            try {
                suggestionsApi.sendEventSuggestion(suggestion.toRequestBody())
            } catch (e: HttpException) {
                // If clear cancelled this job in the meantime, ensureActive throws here, so a
                // stale failure neither blocks the new session nor gets logged.
                ensureActive()
                // Any HTTP error blocks sending for the rest of the session, while other
                // exceptions are only logged and later suggestions still go out.
                sendingBlockedInSession = true
                logEventSendingError(e)
            } catch (e: Exception) {
                ensureActive()
                logEventSendingError(e)
            }
        }
    }

    private fun logEventSendingError(exception: Exception) {
        logger.error("Events", "Failed to send an event suggestion", exception)
    }

    private fun cacheSuggestion(newSuggestion: EventSuggestion) {
        // Builds a modified copy and then swaps the reference instead of mutating the current
        // list. An existing entry with the same name is merged rather than duplicated.
        val updatedSuggestions = localSuggestions.toMutableList()
        val index = updatedSuggestions.indexOfFirst { it.name == newSuggestion.name }
        if (index != -1) {
            val currentSuggestion = updatedSuggestions[index]
            updatedSuggestions[index] = currentSuggestion.withMergedPropertiesFrom(newSuggestion)
        } else {
            updatedSuggestions.add(newSuggestion)
        }
        localSuggestions = updatedSuggestions
    }
}
