/*
 * Declares how suggestions are cleared, added for an active event, and refreshed from a workspace.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.targeting.ActiveEvent

interface SuggestionsRepository {
    fun clear()

    fun addEventSuggestionFor(activeEvent: ActiveEvent)

    fun updateSuggestionsFrom(workspace: Workspace)
}
