/*
 * Declares saving an event's history and finding stored history by event name, returning null when
 * none matches.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.models.ActiveEventHistory

internal interface ActiveEventHistoryStore {
    fun saveHistoryFor(activeEvent: ActiveEvent)
    fun findMatchingHistory(eventName: String): ActiveEventHistory?
}
