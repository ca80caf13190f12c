/*
 * Keeps per-session survey state in memory: the workspace, chance results per survey id, whether
 * any survey was shown, active screens, the active and postponed events, and response attributes.
 * Each getter returns the last value saved through its matching save call, and clear resets every
 * field to its empty start value. Nothing here is synchronized.
 */
package com.talsano.surveys.infrastructure.storage

import com.talsano.surveys.ResponseAttribute
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.targeting.ActiveScreen
import com.talsano.surveys.targeting.SurveyChanceResult

internal class TalsanoSessionStore : SessionStore {
    private var workspace: Workspace? = null
    /**
     * Keyed by survey id; saving a result for an id already present replaces the earlier one.
     */
    private var surveyChanceResults: MutableMap<String, SurveyChanceResult> = mutableMapOf()
    private var wasAnySurveyPresented: Boolean = false
    private var activeScreens: Set<ActiveScreen> = emptySet()
    private var activeEvent: ActiveEvent? = null
    private var postponedEvent: ActiveEvent? = null
    private var responseAttributes = mapOf<String, ResponseAttribute>()

    override fun getWorkspace(): Workspace? = workspace

    override fun clear() {
        workspace = null
        surveyChanceResults.clear()
        wasAnySurveyPresented = false
        activeScreens = emptySet()
        activeEvent = null
        postponedEvent = null
        responseAttributes = mapOf()
    }

    override fun findChanceResult(surveyId: String): SurveyChanceResult? =
        surveyChanceResults[surveyId]

    override fun provideActiveScreens(): Set<ActiveScreen> = activeScreens

    override fun provideActiveEvent(): ActiveEvent? = activeEvent

    override fun providePostponedEvent(): ActiveEvent? = postponedEvent

    /**
     * Attributes with an empty name or value stay stored but are left out here, so one saved with
     * an empty value hides an earlier non-empty one under the same name.
     */
    override fun provideResponseAttributes(): List<ResponseAttribute> = responseAttributes.values.filter {
        it.name.isNotEmpty() && it.value.isNotEmpty()
    }

    override fun saveActiveEvent(event: ActiveEvent?) {
        this.activeEvent = event
    }

    override fun saveActiveScreens(screens: Set<ActiveScreen>) {
        this.activeScreens = screens
    }

    override fun saveAnySurveyPresentedInSession(value: Boolean) {
        this.wasAnySurveyPresented = value
    }

    override fun saveChanceResult(surveyId: String, result: SurveyChanceResult) {
        surveyChanceResults[surveyId] = result
    }

    override fun savePostponedEvent(event: ActiveEvent?) {
        this.postponedEvent = event
    }

    override fun saveResponseAttributes(attributes: List<ResponseAttribute>) {
        // Name, value and provider are cut to 255 characters each
        val processed = attributes.map {
            it.copy(
                name = it.name.take(255),
                value = it.value.take(255),
                provider = it.provider?.take(255),
            )
        }
        // Merges into the stored map by truncated name: a later attribute replaces an earlier one
        // with the same name, even within one list, and names absent from the list are kept.
        responseAttributes = responseAttributes + processed.associateBy { it.name }
    }

    override fun saveWorkspace(workspace: Workspace?) {
        this.workspace = workspace
    }

    override fun wasAnySurveyPresentedInSession(): Boolean = wasAnySurveyPresented
}
