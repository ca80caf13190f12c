/*
 * Merges the survey chance, presentation state, active screen and active event stores into one
 * type with a shared clear().
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.providers.ActiveScreenStore
import com.talsano.surveys.core.providers.SurveyChanceStore
import com.talsano.surveys.infrastructure.storage.interfaces.PresentationStateStore

internal interface TargetingStore : SurveyChanceStore, PresentationStateStore, ActiveScreenStore, ActiveEventStore {
    fun clear()
}
