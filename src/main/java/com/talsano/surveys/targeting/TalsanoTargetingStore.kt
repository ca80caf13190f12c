/*
 * Holds per-session targeting state in memory: chance results keyed by survey id, a flag for
 * whether any survey was presented, the active screens, and the active and postponed events. Each
 * provider returns the value last saved, or the initial empty value. clear resets every field, so
 * state from one session does not carry into the next.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.models.ActiveScreen
import com.talsano.surveys.core.targeting.SurveyChanceResult

internal class TalsanoTargetingStore : TargetingStore {

    private var surveyChanceResults: MutableMap<String, SurveyChanceResult> = mutableMapOf()
    private var wasAnySurveyPresented: Boolean = false
    private var activeScreens: Set<ActiveScreen> = setOf()
    private var activeEvent: ActiveEvent? = null
    private var postponedEvent: ActiveEvent? = null

    override fun findChanceResult(surveyId: String) =
        surveyChanceResults[surveyId]

    override fun saveChanceResult(surveyId: String, result: SurveyChanceResult) {
        // Saving again for the same survey id overwrites its earlier result.
        surveyChanceResults[surveyId] = result
    }

    override fun wasAnySurveyPresentedInSession() = wasAnySurveyPresented

    override fun saveAnySurveyPresentedInSession(value: Boolean) {
        wasAnySurveyPresented = value
    }

    override fun provideActiveScreens() = activeScreens

    override fun saveActiveScreens(screens: Set<ActiveScreen>) {
        activeScreens = screens
    }

    override fun provideActiveEvent() = activeEvent

    override fun saveActiveEvent(event: ActiveEvent?) {
        activeEvent = event
    }

    override fun providePostponedEvent() = postponedEvent

    override fun savePostponedEvent(event: ActiveEvent?) {
        postponedEvent = event
    }

    override fun clear() {
        // The same map instance is emptied in place rather than replaced.
        surveyChanceResults.clear()
        wasAnySurveyPresented = false
        activeScreens = setOf()
        activeEvent = null
        postponedEvent = null
    }
}
